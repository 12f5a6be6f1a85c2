// Stand-in setting for Facebook's Graph and REST servers (not rebuilt): points the SDK's base URLs
// at the stand-in server.
package com.facebook.android;

public class FacebookServers
{
    public static void pointAt(String sBaseURL)
    {
        Facebook.GRAPH_BASE_URL = sBaseURL + "graph/";
        Facebook.RESTSERVER_URL = sBaseURL + "restserver.php";
    }
}
