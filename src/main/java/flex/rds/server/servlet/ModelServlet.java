/*
 * Serves RDS model-management commands by dispatching each request to a command processor chosen
 * by its upper-cased first metadata string. Initialization registers six processors and looks up
 * the shared model deployment service. Each processor then reads further metadata strings by
 * position and calls that service. It writes results as response metadata entries, or turns a
 * caught service exception into a response error. Requests are refused with an error when the
 * command is unknown or the service lookup failed.
 */
package flex.rds.server.servlet;

import fiber.data.services.FiberDeployException;
import fiber.data.services.ModelDeploymentService;
import fiber.data.services.Persistence;
import fiber.data.services.PersistenceException;

import flex.messaging.FlexContext;
import flex.messaging.log.Log;
import flex.messaging.log.Logger;
import flex.rds.server.RdsCmdProcessor;
import flex.rds.server.RdsRequest;
import flex.rds.server.RdsResponse;
import flex.rds.server.util.RB;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;

public class ModelServlet extends RdsCmdProcessorCompositeServlet
{
    private static final long serialVersionUID = 524626115125800081L;
    /**
     * Set only by the lookup in doInit and stays null if that lookup throws; processCmd checks for
     * null before any processor can use it.
     */
    ModelDeploymentService deploymgr;
    private Logger logger;

    @Override
    protected void doInit() throws ServletException
    {
        logger = Log.getLogger("Model.Deployment");
        logger.info("Model deployer servlet initializing");
        addCmdProcessor("DEPLOY", new DeployOperator());
        addCmdProcessor("UNDEPLOY", new UndeployOperator());
        addCmdProcessor("GETMODEL", new GetModelOperator());
        addCmdProcessor("GETDDL", new GetDDLOperator());
        addCmdProcessor("LISTMODELS", new ListModelsOperator());
        addCmdProcessor("LISTMODELDESTINATIONS", new ListModelDestinationsOperator());

        // Catching Throwable keeps a failed lookup from aborting servlet initialization: the
        // servlet still starts, and each later command gets the NoDeploymentManager error instead.
        try
        {
            // Look up the model deployment service
            deploymgr = (ModelDeploymentService)getMessageBroker().getService("model-deploy-service");
            logger.info("Model deployer servlet init completed successfully");
        }
        catch (Throwable e)
        {
            String msg = RB.getString(this, "ModelServlet.CantCreateDeploymentManager");
            logger.error(msg, e);
            log(msg, e);
            logger.info("ModelServlet: Model deployer servlet init FAILED");
        }
    }

    protected void processCmd(RdsRequest request, RdsResponse response)
        throws ServletException, IOException
    {
        // Upper-casing makes command names case-insensitive, so "deploy" and "Deploy" both select
        // the processor registered as "DEPLOY".
        String operation = request.getMetaString(0).toUpperCase();
        RdsCmdProcessor rcp = getCmdProcessor(operation);

        // The unknown-command check runs before the service check, so an unrecognized command
        // reports UnsupportedOperation even when the service is missing.
        if (rcp == null)
        {
            // Return an error message if the operation isn't recognized
            response.setError(RB.getString(this, "ModelServlet.UnsupportedOperation", operation));
            return;
        }
        else if (deploymgr == null)
        {
            response.setError(RB.getString(this, "ModelServlet.NoDeploymentManager", operation));
            return;
        }

        // The broker, HTTP request and response, and servlet config are bound to the current
        // thread before delegating, so code reached from the processor on this thread can find
        // them through FlexContext.
        FlexContext.setThreadLocalObjects(null, null, getMessageBroker(),
                                          request.getHttpServletRequest(),
                                          response.getHttpServletResponse(),
                                          getServletConfig());
        rcp.processCmd(request, response);
    }

    class DeployOperator extends RdsCmdProcessor
    {
        @Override
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            // Metadata layout: 1 model name, 2 FML text, 3 redeploy flag, 4 database mode. Only
            // this processor trims the name; the others pass it as received.
            String name = request.getMetaString(1).trim();
            String fml = request.getMetaString(2);
            // Boolean.parseBoolean yields true only for "true" in any letter case; null or any
            // other text means a plain deploy.
            boolean redeploy = Boolean.parseBoolean(request.getMetaString(3));
            String dbmode = request.getMetaString(4);

            // Matching is exact and case-sensitive, so "update" selects UPDATE, while "Update",
            // null or an unknown mode falls back to NONE.
            ModelDeploymentService.DBUpdateMode mode = ModelDeploymentService.DBUpdateMode.NONE;
            if ("recreate".equals(dbmode))
                mode = ModelDeploymentService.DBUpdateMode.RECREATE;
            else if ("update".equals(dbmode))
                mode = ModelDeploymentService.DBUpdateMode.UPDATE;

            logger.debug("ModelServlet " + (redeploy ? "redeploying" : "deploying") +
                    " model \"" + name + "\" via RDS: dbmode=" + dbmode);
            try
            {
                deploymgr.deploy(name, fml, redeploy, mode);
            }
            catch (FiberDeployException e)
            {
                logger.error(e.getMessage(), e);
                response.setError(e.getMessage(), e);
            }

            // This runs after the try block, so "OK" is appended both on success and after a
            // caught deploy exception has set the error.
            response.addMetaData("OK");
        }
    }

    class UndeployOperator extends RdsCmdProcessor
    {
        @Override
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            String name = request.getMetaString(1);
            logger.debug("Undeploying model, \"" + name + "\"");
            try
            {
                deploymgr.undeploy(name);
            }
            catch (FiberDeployException e)
            {
                logger.error(e.getMessage(), e);
                response.setError(e.getMessage(), e);
            }

            // As with deploy, "OK" is appended whether or not undeploy threw.
            response.addMetaData("OK");
        }
    }

    class GetModelOperator extends RdsCmdProcessor
    {
        @Override
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            String name = request.getMetaString(1);
            logger.debug("Retrieving FML for deployed model, \"" + name + "\"");
            try
            {
                Persistence store = deploymgr.getModelStore();
                // The stored FML text for the named model is returned as one metadata entry; a
                // PersistenceException from getting the store or loading becomes the response
                // error.
                String fml = store.load(name);
                response.addMetaData(fml);
            }
            catch (PersistenceException e)
            {
                logger.error(e.getMessage(), e);
                response.setError(e.getMessage(), e);
            }
        }
    }

    class GetDDLOperator extends RdsCmdProcessor
    {
        @Override
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            String name = request.getMetaString(1);
            String which = request.getMetaString(2);
            logger.debug("Retrieving DDL for deployed model, \"" + name + "\", which=" + which);

            // "all" and "drop" are matched exactly; any other value, including null, requests
            // CREATE statements.
            ModelDeploymentService.DDLStyle flag = ModelDeploymentService.DDLStyle.CREATE;
            if ("all".equals(which))
                flag = ModelDeploymentService.DDLStyle.ALL;
            else if ("drop".equals(which))
                flag = ModelDeploymentService.DDLStyle.DROP;

            try
            {
                String[] ddl = deploymgr.getDDL(name, flag);
                // Each DDL statement becomes its own metadata entry, in the order getDDL returns
                // them.
                for (String s : ddl)
                {
                    response.addMetaData(s);
                }
            }
            catch (FiberDeployException e)
            {
                logger.error(e.getMessage(), e);
                response.setError(e.getMessage(), e);
            }
        }
    }

    class ListModelsOperator extends RdsCmdProcessor
    {
        @Override
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            logger.debug("Retrieving list of deployed models");
            // There is no try block here, so an exception thrown by list is not turned into a
            // response error by this processor.
            List<String> models = deploymgr.list();
            for (String s : models)
            {
                response.addMetaData(s);
            }
        }
    }

    class ListModelDestinationsOperator extends RdsCmdProcessor
    {
        @Override
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            String name = request.getMetaString(1);
            logger.debug("Listing destinations for model, \"" + name + "\"");
            try
            {
                Collection<String> destinations = deploymgr.getDestinationManager().getDestinations(name);
                // A null collection is handled like an empty one: the response gets no entries and
                // no error.
                if (destinations != null)
                {
                    for (String destination : destinations)
                    {
                        response.addMetaData(destination);
                    }
                }
            }
            catch (FiberDeployException e)
            {
                logger.error(e.getMessage(), e);
                response.setError(e.getMessage(), e);
            }
        }
    }

}
