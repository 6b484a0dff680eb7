/*
 * Gives out one InstanceCache per package name. getInstance works out the caller's package name
 * and delegates to getInstanceForPackage. That method looks the name up in a shared static map and
 * creates a PackageInstance only on the first request. The lookup and the insert both run under
 * one static lock, so concurrent first calls for the same package get the same object.
 */
package app.instance;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import instanceapi.InstanceApi;
import instanceimpl.PackageInstance;

public abstract class InstanceCache implements InstanceApi
{
    public static InstanceCache getInstance(Context paramContext)
    {
        Context localContext = paramContext.getApplicationContext();
        // Falls back to the passed context when getApplicationContext returns null.
        if (localContext != null)
            paramContext = localContext;
        String str = paramContext.getPackageName();

        return getInstanceForPackage(paramContext, str);
    }
  
    // One cached instance per package name, created on first request.
    public static InstanceCache getInstanceForPackage(Context paramContext, String paramString)
    {
        Map localPackage = instances;
        synchronized (lock)
        {
            InstanceCache localnstance = (InstanceCache)localPackage.get(paramString);
          
            if (localnstance == null)
            {
                PackageInstance localPackageInstance = 
                    new PackageInstance(paramContext, paramString);
              
                localPackage.put(paramString, localPackageInstance);
                localnstance = localPackageInstance;
            }
          
            return localnstance;
        }
    }

    public static final Map instances = new HashMap();
    public static final Object lock = new Object();
}
