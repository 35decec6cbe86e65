package flex.rds.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * An RDS request: the meta strings read from the body of the HTTP request.
 * The body is "N:" followed by N items "STR:length:text"; lengths count characters.
 */
public class RdsRequest
{
    private HttpServletRequest _request;
    private List<String> _metaStrings = new ArrayList<String>();

    public RdsRequest(HttpServletRequest request) throws IOException
    {
        _request = request;
        StringBuilder body = new StringBuilder();
        Reader reader = new InputStreamReader(request.getInputStream(), "UTF-8");
        char[] buffer = new char[4096];
        for (int n = reader.read(buffer); n != -1; n = reader.read(buffer))
        {
            body.append(buffer, 0, n);
        }
        parse(body.toString());
    }

    /**
     * Reads the items until the body ends or an item is malformed.
     */
    private void parse(String body)
    {
        int pos = body.indexOf(':');
        if (pos == -1)
            return;
        try
        {
            int count = Integer.parseInt(body.substring(0, pos).trim());
            pos++;
            for (int i = 0; i < count && body.startsWith("STR:", pos); i++)
            {
                int colon = body.indexOf(':', pos + 4);
                int length = Integer.parseInt(body.substring(pos + 4, colon));
                _metaStrings.add(body.substring(colon + 1, colon + 1 + length));
                pos = colon + 1 + length;
            }
        }
        catch (RuntimeException e)
        {
            // a malformed item ends the request; the items read so far stay
        }
    }

    /**
     * Returns the i-th meta string, or null when the request holds fewer.
     */
    public String getMetaString(int i)
    {
        return i < _metaStrings.size() ? _metaStrings.get(i) : null;
    }

    public HttpServletRequest getHttpServletRequest()
    {
        return _request;
    }
}
