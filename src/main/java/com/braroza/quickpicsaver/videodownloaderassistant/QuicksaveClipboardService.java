/*
 * Background service that watches the system clipboard and hands copied text containing
 * Constants.INSTAGRAM_URL_PART, compared in lower case, to ClipboardSaver on a new thread. The
 * listener is registered in onCreate and removed in onDestroy through the same field instance.
 * onStartCommand returns START_STICKY so the system recreates the service after killing it, and
 * onBind returns null, so clients cannot bind to it.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class QuicksaveClipboardService extends Service {

    /**
     * The same instance must be passed to add and remove, or removal would not find the registered
     * listener.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipChangeListener(this);

    public IBinder onBind(Intent intent)
    {
        return null;
    }


    public void onCreate()
    {
        ClipboardManager c = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        c.addPrimaryClipChangedListener(this.clipListener);
    }

    public void onDestroy()
    {
        ((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(this.clipListener);
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

    public void checkClipboard() {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(CLIPBOARD_SERVICE);
        // Only the first clip item is checked; clips whose first item has no text, such as a bare
        // URI, are ignored.
        if (clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemAt(0) != null) {
            if (clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                String copy = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                if (copy.toLowerCase().contains(Constants.INSTAGRAM_URL_PART)) {
                    // Each matching copy starts its own thread, so ClipboardSaver.save does not
                    // run on the main thread where the clipboard callback arrives.
                    new Thread(new ClipboardDownloadTask(this, copy)).start();
                }
            }
        }
    }

    class ClipboardDownloadTask implements Runnable
    {
        final QuicksaveClipboardService service;
        final  String  text;

        ClipboardDownloadTask(QuicksaveClipboardService service, String text) {
            this.service = service;
            this.text = text;
        }

        public void run()
        {
            ClipboardSaver.save(QuicksaveClipboardService.this.getApplicationContext(), this.text);
        }
    }


    class ClipChangeListener
            implements ClipboardManager.OnPrimaryClipChangedListener {
        final QuicksaveClipboardService service;

        ClipChangeListener(QuicksaveClipboardService service) {
            this.service = service;
        }

        public void onPrimaryClipChanged()
        {
            service.checkClipboard();
        }
    }
}
