package flex.rds.server;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * An RDS reply: "N:" followed by N items "length:text", or "-1:length:message" once an error
 * is set, whatever data is added after it. Lengths count characters; the body is UTF-8.
 */
public class RdsResponse
{
    private HttpServletResponse _response;
    private List<String> _metaData = new ArrayList<String>();
    private String _error;

    public RdsResponse(HttpServletResponse response)
    {
        _response = response;
    }

    public void addMetaData(String data)
    {
        _metaData.add(data);
    }

    public void setError(String message)
    {
        if (_error == null)
            _error = message == null ? "" : message;
    }

    public void setError(String message, Throwable t)
    {
        setError(message);
    }

    public HttpServletResponse getHttpServletResponse()
    {
        return _response;
    }

    /**
     * Writes the reply to the HTTP response.
     */
    public void write() throws IOException
    {
        StringBuilder sb = new StringBuilder();
        if (_error != null)
        {
            sb.append("-1:").append(_error.length()).append(":").append(_error);
        }
        else
        {
            sb.append(_metaData.size()).append(":");
            for (String data : _metaData)
            {
                sb.append(data.length()).append(":").append(data);
            }
        }
        _response.setContentType("text/plain;charset=UTF-8");
        Writer writer = _response.getWriter();
        writer.write(sb.toString());
        writer.flush();
    }
}
