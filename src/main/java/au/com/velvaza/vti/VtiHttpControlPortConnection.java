/*
 * Holds one socket connection on the HTTP control port. Every received chunk of bytes goes to the
 * HttpHandler supplied by VtiHttpControlPort.getNewConnection, and each connection carries its own
 * relay request id and relay response slot for that handler to use.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.http.HttpHandler;
import au.com.velvaza.ecssdk.http.HttpResponse;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.socket.Port;
import au.com.velvaza.ecssdk.socket.TcpIpConnection;
import au.com.velvaza.ecssdk.util.Converter;

/**
 * Extends the TcpIpConnection with data required by the VtiHttpControlPort
 * class.
 */
public final class VtiHttpControlPortConnection extends TcpIpConnection {

    // Field(s)
    private HttpHandler httpHandler;
    /**
     * The id is 0 and the response is null until the setters are called.
     */
    private int vtiRelayRequestId;
    private HttpResponse vtiRelayResponse;

    // Constructor(s)
    public VtiHttpControlPortConnection(Port port, Object socket,
            HttpHandler httpHandler) {
        // The thread name parts come from the owning port's number and its next connection thread
        // number, and the input handler is taken from that port.
        super("!VTI_THREAD_NAME_HTTP_CONTROL_PORT_CONNECTION",
                Converter.integerToString(port.getPortNumber()), Converter
                        .integerToString(port.getNextConnectionThreadNumber()),
                port, socket, port.getInputHandler(), false);
        this.httpHandler = httpHandler;
    }

    // Method(s)
    public final String getConnectionTypeNameResourceId() {
        return "VTI_CONN_TYPE_HTTP_CONTROL_PORT";
    }

    public final int processInput(byte[] receivedBytes)
            throws ConnectionClosingException {
        // All parsing happens in the handler, and this method returns 0 for every input.
        httpHandler.parseInput(this, receivedBytes, false);
        return 0;
    }

    public final int getRelayRequestId() {
        return vtiRelayRequestId;
    }

    public final void setRelayRequestId(int vtiRelayRequestId) {
        this.vtiRelayRequestId = vtiRelayRequestId;
    }

    public final HttpResponse getRelayResponse() {
        return vtiRelayResponse;
    }

    public final void setRelayResponse(HttpResponse vtiRelayResponse) {
        this.vtiRelayResponse = vtiRelayResponse;
    }

}
