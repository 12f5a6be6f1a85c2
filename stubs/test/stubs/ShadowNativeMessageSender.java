// Stand-in for the native engine FinalDGameGL (not rebuilt): keeps each message that it is sent,
// as "MESSAGE name=value ...".
package stubs;

import com.Belsabex.DemolitionInc.NativeMessageSender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(NativeMessageSender.class)
public class ShadowNativeMessageSender
{
    public static final List<String> s_Messages = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void nativeSendMessage(String sMessage, String[] aParams)
    {
        StringBuilder sb = new StringBuilder(sMessage);
        for (int i = 0; i + 1 < aParams.length; i += 2)
            sb.append(' ').append(aParams[i]).append('=').append(aParams[i + 1]);
        s_Messages.add(sb.toString());
    }
}
