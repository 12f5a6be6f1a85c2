// Stand-in for the game's server gameresources.example and for Facebook's Graph and REST servers
// (none is rebuilt): one small HTTP server on 127.0.0.1 that serves /data/Data<N> from a folder,
// answers the launch request, "me", the "me/feed" POST and the logout call, and keeps each request
// as "METHOD host/path?query body". Settings point the game and the Facebook SDK at it.
package stubs;

import com.facebook.android.FacebookServers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameServer
{
    public final List<String> m_Requests = Collections.synchronizedList(new ArrayList<String>());
    private final File m_DataFolder;
    private final HttpServer m_Server;

    public GameServer(File dataFolder) throws IOException
    {
        m_DataFolder = dataFolder;
        m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_Server.createContext("/", this::handle);
        m_Server.start();
        String sPort = Integer.toString(m_Server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", sPort);
        FacebookServers.pointAt("http://127.0.0.1:" + sPort + "/");
    }

    public void stop()
    {
        m_Server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        URI uri = exchange.getRequestURI();
        String sPath = uri.getRawPath();
        String sQuery = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        String sBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        m_Requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + sPath + sQuery + (sBody.isEmpty() ? "" : " " + sBody));

        byte[] answer = "true".getBytes(StandardCharsets.UTF_8);
        if (sPath.startsWith("/data/"))
        {
            File file = new File(m_DataFolder, sPath.substring("/data/".length()));
            answer = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        else if (sPath.equals("/graph/me"))
        {
            answer = (sQuery.contains("access_token=") ? "{\"id\":\"1\"}" : "{\"error\":{\"message\":\"An access token is required\"}}").getBytes(StandardCharsets.UTF_8);
        }
        else if (sPath.equals("/graph/me/feed"))
        {
            answer = "{\"id\":\"1_1\"}".getBytes(StandardCharsets.UTF_8);
        }
        if (answer == null)
        {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(answer);
        }
    }
}
