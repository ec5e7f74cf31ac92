package net.renrira.stubs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the intranet OA service that the engine demo asks through its NTLS tunnel (the web service
 * MobileOaManage of DemoMobileOA, at 172.18.0.4:8080 in TestActivity), which cannot be had: a loopback HTTP
 * server that answers GET /DemoMobileOA/services/MobileOaManage?wsdl with the WSDL it is given (text/xml),
 * anything else with 404. The demo reaches it through the engine stand-in's local proxy:
 * com.velrolor.SecurityEngine.setTunnelTarget(baseDir, server.address()).
 */
public final class OaServer {
    private static final String WSDL_PATH = "/DemoMobileOA/services/MobileOaManage?wsdl";

    private final byte[] wsdl;
    private ServerSocket socket;

    /** wsdl: the service description it answers with. */
    public OaServer(String wsdl) {
        this.wsdl = wsdl.getBytes(StandardCharsets.UTF_8);
    }

    public OaServer start() throws IOException {
        socket = LoopbackHttp.listen();
        LoopbackHttp.accept(socket, "OaServer", this::serve);
        return this;
    }

    /** host:port of the server, for the tunnel's far side */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket s) throws IOException {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = LoopbackHttp.readLine(in).split(" ");
            LoopbackHttp.readHeaders(in);
            if ("GET".equals(request[0]) && WSDL_PATH.equals(request[1])) {
                LoopbackHttp.reply(s.getOutputStream(), 200, "OK", "Content-Type: text/xml; charset=utf-8\r\n", wsdl);
            } else {
                LoopbackHttp.reply(s.getOutputStream(), 404, "Not Found", "", new byte[0]);
            }
        } finally {
            s.close();
        }
    }
}
