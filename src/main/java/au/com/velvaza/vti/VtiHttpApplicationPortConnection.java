package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.http.HttpHandler;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;

/** An application connection object that is driven by HTTP. 

    One object such as this one is created by a VtiHttpApplicationPort
    for each new connection. Its input is passed to the HTTP handler
    object associated with this connection. Messages meant for the
    user are silently ignored.                                         */

public final class VtiHttpApplicationPortConnection
    extends VtiApplicationConnection 
{
    /** The HTTP handler object we need to handle inputs.

        @see #processInput( byte[])                                   */

    private HttpHandler httphandler;

    /** Passes the input buffer to the HTTP handler object.

        @param buffer The buffer containing the input data just
               received from the user                                   
        @return Always 0                                              */

    public final int processInput(byte[] buffer) 
        throws ConnectionClosingException
    {
        /* Pass buffer to HTTP handler object.                         */

        httphandler.parseInput(this, buffer, false);

        /* And we are done with this.                                  */

        return(0);
    }

    /** Preps a new object in readiness for user requests. We are
        passed an already prepped HTTP handler whose services we need.

        @param port The port that created us
        @param socket The socket object to use
        @param newhttphandler The HTTP handler object we will use     */

    public VtiHttpApplicationPortConnection(VtiHttpApplicationPort port, 
            Object socket, HttpHandler newhttphandler)
    {
        // The connection takes the input handler and host interface of the port that made it, so
        // it shares them with its sibling connections.
        super("!VTI_THREAD_NAME_HTTP_APPLICATION_PORT_CONNECTION",
            port, socket, port.getInputHandler(), port.getHostInterface(),
            false);

        /* Store HTTP handler object for later use.                     */

        httphandler = newhttphandler;

        /* And that's all for now.                                     */

        return;
    }

    /** Would display a priority message to the user. Here we
        don't do anything.

        @param message_IDs The message IDs to display                 */

    protected final void displayPriorityMessage(String[] message_IDs)
    {
        // HTML clients never see priority messages. They are dropped, not queued.
        return;
    }

    /** Signals this object that its attached port object decided 
        to terminate the object. Ignored here.

        @see #getTimeOfDeath()                                        */

    public final void dieWhenReady()
    {
        // Termination requests from the port are ignored, so this connection ends only when its
        // socket closes. This matches getTimeOfDeath, which always returns -1.
        return;
    }

    /** Would display a message to the client. Ignored here.

        @param msg The message to display to the user                 */

    protected final void displayMessageText(String msg)
    {
        // Plain message text is discarded, as there is no place to show it outside the HTTP
        // response.
        return;
    }

    /** Retrieves the resource ID of this connection type's name.

        @return The resource ID's string identifier                   */

    public final String getConnectionTypeNameResourceId()
    {
        // This resource ID differs from the port's own type ID, so that connections and ports can
        // be told apart.
        return("VTI_CONN_TYPE_HTTP_APPLICATION_PORT");
    }

    /** Never dies. Returns -1. 

        @see #dieWhenReady()
        @return -1                                                    */

    public final long getTimeOfDeath()
    {
        // -1 stands for no scheduled death. Returning any other value would clash with
        // dieWhenReady ignoring termination.
        return(-1);
    }

    /** Errors are not displayed to HTML clients. Here we
        silently go on. 

        @param msg The error message text                             */

    protected final void displayErrorMessageText(String msg)
    {
        // Errors are swallowed here, so any error meant for an HTML client has to be carried in
        // the page produced by the HTTP handler.
        return;
    }
}
