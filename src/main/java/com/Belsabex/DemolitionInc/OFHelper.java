/*
 * Holds the owning Context so that a later onCreate call initialises OpenFeint with it.
 */
package com.Belsabex.DemolitionInc;

import android.content.Context;

import com.openfeint.api.OpenFeint;

public class OFHelper 
{
    Context m_Context;

    public OFHelper(Context owningContext) 
    {
		m_Context = owningContext;
    }

    public void onCreate()
    {
    	OpenFeint.initialize(m_Context);
    }
}
