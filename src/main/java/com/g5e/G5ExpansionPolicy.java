/*
 * Supplies expansion-file details to the downloader by probing one fixed HTTP location instead of
 * asking a licensing server. checkAccess stores the callback and starts a thread that sends a GET
 * for the file. A 200 response with Content-Length sets the size, and only a non-zero size makes
 * the getters report one file with its name and URL. The callback then gets allow, a retryable
 * dontAllow, or an application error, so the getters give zero or null until it has fired.
 */
package com.g5e;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IExpansionPolicy;
import com.google.android.vending.expansion.downloader.impl.AndroidHttpClient;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class G5ExpansionPolicy implements IExpansionPolicy, Runnable
{
    private final String expansionFileName, expansionUrl;
    
    private LicenseCheckerCallback callback;
    private long expansionFileSize;
    private final Context context;

    public G5ExpansionPolicy(Context context)
    {
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        // The name is built from the package's version code, with true asking for the main
        // expansion file rather than the patch file.
        this.expansionFileName = Helpers.getExpansionAPKFileName(context, true, packageInfo.versionCode);
        this.expansionUrl = "http://files.example/extra/" + this.expansionFileName;
        this.context = context;
    }

    @Override
    public void checkAccess(LicenseCheckerCallback callback)
    {
        this.callback = callback;
        new Thread(this).start();
    }

    @Override
    public String getExpansionFileName(int index)
    {
        // index is ignored; a size of zero means the probe has not succeeded, so no file is
        // reported.
        return expansionFileSize != 0 ? expansionFileName : null;
    }

    @Override
    public long getExpansionFileSize(int index)
    {
        return expansionFileSize;
    }

    @Override
    public String getExpansionURL(int index)
    {
        return expansionFileSize != 0 ? expansionUrl : null;
    }

    @Override
    public int getExpansionURLCount()
    {
        return expansionFileSize != 0 ? 1 : 0;
    }

    @Override
    public void run()
    {
        final AndroidHttpClient client = AndroidHttpClient.newInstance("G5ExpansionPolicy", context);
        boolean failed = false;
        
        try
        {
            final HttpGet get = new HttpGet (expansionUrl);
            final HttpResponse response = client.execute(get);
            
            Log.i("G5ExpansionPolicy", response.getStatusLine().toString());

            final int code = response.getStatusLine().getStatusCode();

            // A 404 leaves failed false and the size zero, so the file counts as absent rather
            // than as a retryable failure; any other non-200 code is retryable.
            if (code == 200)
            {
                final Header header = response.getFirstHeader("Content-Length");
                
                if (header != null)
                {
                    Log.i("G5ExpansionPolicy", header.toString());
                    // Example: a header value of 1048576 sets the size to 1048576 bytes and makes
                    // getExpansionURLCount return 1.
                    expansionFileSize = Long.parseLong(header.getValue());
                }
            }
            
            else if (code != 404)
                failed = true;
        }
        
        catch (IOException e)
        {
            e.printStackTrace();
            
            failed = true;
        }
        
        finally
        {
            // Closing in finally frees the client whether the request returned or threw.
            client.close();
        }
        
        if (failed)
        {
            callback.dontAllow(Policy.RETRY);
        }
        
        else
        {
            // A 200 without Content-Length also leaves the size at zero and so ends up here as an
            // application error.
            if (expansionFileSize != 0)
                callback.allow(Policy.LICENSED);
            
            else
                callback.applicationError(LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME);
        }
    }
}
