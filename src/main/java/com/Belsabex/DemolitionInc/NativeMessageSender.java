package com.Belsabex.DemolitionInc;

import java.util.ArrayList;

public class NativeMessageSender 
{
    static NativeMessageSender s_Instance = new NativeMessageSender();

    // each helper thread gathers the pairs of its own next message
    private final ThreadLocal<ArrayList<String>> m_Params = new ThreadLocal<ArrayList<String>>() {
    	@Override protected ArrayList<String> initialValue() {
    		return new ArrayList<String>();
    	}
    };

    public static NativeMessageSender GetSender()
    {
    	return s_Instance;
    }

    // keeps the pair for the next message
    public void SendParam( String sName, String sValue )
    {
    	m_Params.get().add(sName);
    	m_Params.get().add(sValue);
    }

    // hands the message with its pairs to the native layer, then forgets them
    public void SendMessage( String sMessage )
    {
    	ArrayList<String> params = m_Params.get();
    	nativeSendMessage(sMessage, params.toArray(new String[params.size()]));
    	params.clear();
    }

    // names and values alternate in aParams
    private static native void nativeSendMessage(String sMessage, String[] aParams);
}
