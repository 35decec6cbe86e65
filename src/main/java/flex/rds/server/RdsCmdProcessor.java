package flex.rds.server;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Runs one RDS command: reads its arguments from the request and adds its reply to the response.
 */
public abstract class RdsCmdProcessor
{
    public abstract void processCmd(RdsRequest request, RdsResponse response)
        throws IOException, ServletException;
}
