/*
 * Downloads an application package over FTP on a background task, shows the download progress as a
 * percentage, then asks the system to install the package. It also shows a button that ends the
 * app's process. onCreate keeps the label's layout text as a prefix, clears the error box, hides
 * the close button and starts GetLatestApplication. That task reads the connection settings from
 * string resources and calls ftpDownload. ftpDownload checks the connect reply, the login and the
 * binary mode, then hands off to transferFile. Failures are appended to the shared errors string,
 * which onPostExecute copies into the text box.
 */
package pl.velvevel.tlsdamages.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.webservice.CrashHandler;

public class UpdateApplicationActivity extends OptionMenuActivity {
    private TextView progressTextView;
    /**
     * Layout text of the label, captured once so every update reads prefix plus percent, e.g.
     * prefix + "45%".
     */
    private String progressTextPrefix;
    private ProgressBar downloadApplicationPogressBar;
    private Button closeApplicationButton;
    private EditText errorsEditText;
    /**
     * Appended to by ftpDownload on the background thread and shown on the UI thread in
     * onPostExecute, which runs after doInBackground has returned.
     */
    private String errors;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routes uncaught exceptions from threads that have no handler of their own to
        // CrashHandler, including the AsyncTask worker.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        setContentView(R.layout.update_application_layout);

        progressTextView = findViewById(R.id.progessTextView);
        progressTextPrefix = progressTextView.getText().toString();

        downloadApplicationPogressBar = findViewById(R.id.downloadApplicationPogressBar);
        closeApplicationButton = findViewById(R.id.closeApplicationButton);

        errorsEditText =  findViewById(R.id.errorEditText);
        errorsEditText.setText("");
        // Must be reset before the task starts, because ftpDownload only ever appends to it.
        errors = "";

        // Stays hidden until onPostExecute, so the process can't be ended mid-download from this
        // screen.
        closeApplicationButton.setVisibility(View.INVISIBLE);

        // The string argument is never read by doInBackground.
        new GetLatestApplication().execute("");
    }

    /**
     * Takes a View to fit the click-handler signature; it kills the whole process, not just this
     * activity.
     */
    public void close(View v){
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Type arguments are the unused input, the progress percent and whether the download
     * succeeded.
     */
    private class GetLatestApplication extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute(){
            downloadApplicationPogressBar.setVisibility(View.VISIBLE);
            downloadApplicationPogressBar.setProgress(0);
            progressTextView.setText(progressTextPrefix + "0%");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String host = getResources().getString(R.string.ftp_update_host);
            String port = getResources().getString(R.string.ftp_update_port);
            String user = getResources().getString(R.string.ftp_update_user);
            String password = getResources().getString(R.string.ftp_update_password);
            String fileName = getResources().getString(R.string.ftp_update_file_name);
            // The local copy keeps the remote file's name inside the Download folder of external
            // storage, overwriting any earlier copy.
            String localFilePath = Environment.getExternalStorageDirectory() + "/Download/" + fileName;
            // Integer.valueOf throws if the port resource isn't numeric, and that happens before
            // ftpDownload's catch blocks can record it.
            return ftpDownload(host, Integer.valueOf(port), user, password, fileName, localFilePath);
        }

        /**
         * Runs on the UI thread with the first published value as the percent for both the bar and
         * the label.
         */
        protected void onProgressUpdate(Integer... progress){
            downloadApplicationPogressBar.setProgress(progress[0]);
            progressTextView.setText(progressTextPrefix + progress[0] + "%");
        }

        @Override
        protected void onCancelled() {
            Toast toast = Toast.makeText(getBaseContext(), "Error connecting to Server", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 25, 400);
            toast.show();
        }

        @Override
        protected void onPostExecute(Boolean result){
            // The errors are shown whether or not the download worked, so partial messages such as
            // a failed logout still appear.
            errorsEditText.setText(errors);
            // ftpDownload returns a primitive boolean, so the boxed result is never null here.
            if(result) {
                downloadApplicationPogressBar.setProgress(100);
                progressTextView.setText(progressTextPrefix + "100%");


                // ACTION_VIEW with the package-archive MIME type hands the file to the system
                // installer.
                Intent promptInstall = new   Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Download/TLScanner.apk")),   "application/vnd.android.package-archive");
                // NEW_TASK starts the installer in its own task.
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(promptInstall);

            }

            // Shown after both success and failure so the user can leave either way.
            closeApplicationButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when transferFile returned true and the logout then succeeded. The three
     * nested catches label where an exception arose. "Other error1" means during mode setting or
     * the transfer. "Other error2" means during the reply and login checks or the logout. "Other
     * error3" means while connecting or disconnecting.
     */
    private boolean ftpDownload(String host, int port, String username, String password, String remoteFile, String localFile) {
        boolean success = false;

        try {
            FTPClient ftp = new FTPClient();

            ftp.connect(InetAddress.getByName(host), port);

            try {
                int reply = ftp.getReplyCode();

                // Only a 2xx reply counts as connected; for example 220 passes and 421 stops here.
                if (!FTPReply.isPositiveCompletion(reply)) {
                    errors += "Connect failed: " + ftp.getReplyString();
                    return success;
                }

                if (!ftp.login(username, password)) {
                    errors += "Login failed: " + ftp.getReplyString();
                    return success;
                }

                try {
                    // Passive mode makes the client open the data connection to the server,
                    // instead of the server connecting back to the device.
                    ftp.enterLocalPassiveMode();

                    // Binary type keeps the package bytes unchanged; ASCII mode would rewrite line
                    // endings.
                    if (!ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
                        errors += "Setting binary file type failed.";
                        return success;
                    }

                    success = transferFile(ftp, remoteFile, localFile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errors += "Other error1: " + ex.getMessage();
                } finally {
                    // a failed logout always ends the download as unsuccessful
                    if (!ftp.logout()) {
                        errors += "Logout failed";
                        return false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errors += "Other error2: " + ex.getMessage();
            } finally {
                // Runs on every path once connect has succeeded, including the early returns after
                // a bad reply or login.
                ftp.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errors += "Other error3: " + ex.getMessage();
        }

        return success;
    }

        /**
         * Streams the remote file through a 4096-byte buffer into the local path. It returns true
         * or throws. Both streams are closed before completePendingCommand because the server
         * sends its final transfer reply only after the data stream ends.
         */
        private boolean transferFile(FTPClient ftp, String remoteFile, String localFile) throws Exception {
        // FileOutputStream without append truncates an existing file as it opens, before any
        // remote data arrives.
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(localFile));
        InputStream inputStream = null;
        try {
            inputStream = ftp.retrieveFileStream(remoteFile);
            byte[] bytesArray = new byte[4096];
            int bytesRead = -1;

            // read returns -1 at end of stream, and only bytesRead bytes are written. For example,
            // a last read of 1000 bytes writes 1000, not 4096.
            while ((bytesRead = inputStream.read(bytesArray)) != -1) {
                fos.write(bytesArray, 0, bytesRead);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            fos.close();
        }

        // Confirms the server reported the transfer complete; a false result becomes an exception
        // that ftpDownload records.
        if (!ftp.completePendingCommand()) {
            throw new Exception("Pending command failed: " + ftp.getReplyString());
        }

        return true;
    }
}
