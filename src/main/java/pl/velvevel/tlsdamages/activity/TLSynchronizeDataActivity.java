/*
 * Downloads reference data from a SOAP web service, replaces the local copies and shows how many
 * rows are stored. The forward button checks for a connection and starts a chain of AsyncTasks:
 * dictionaries first, then Knt records, then Osb records. Each task fetches on a background thread
 * and keeps any failure in its own errorCode. Back on the UI thread it either shows an error
 * dialog, which stops the chain, or clears its DAO, inserts the fetched list and starts the next
 * task. All tasks share the mProgressDialog and dialog fields, so only one task runs at a time.
 */
package pl.velvevel.tlsdamages.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.db.LogLotDao;
import pl.velvevel.tlsdamages.db.MagPosDao;
import pl.velvevel.tlsdamages.db.SysDicDao;
import pl.velvevel.tlsdamages.db.SysKntDao;
import pl.velvevel.tlsdamages.db.SysOsbDao;
import pl.velvevel.tlsdamages.db.SysUsrDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysDic;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysKnt;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysOsb;
import pl.velvevel.tlsdamages.entity.TLSDamegesLogLot;
import pl.velvevel.tlsdamages.webservice.ConnectionManager;
import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.webservice.WebServiceConst;
import pl.velvevel.tlsdamages.widget.MyButton;

/**
 * The screen works on the local tables through the DAO fields, and the nested task classes reach
 * the session through the application object.
 */
public class TLSynchronizeDataActivity extends OptionMenuActivity {
	private EditText dbContentEditText;
    private SysDicDao dicDao;
    private SysKntDao kntDao;
    private SysOsbDao osbDao;
    private SysUsrDao usrDao;
    private MagPosDao magPosDao;
    private LogLotDao lotDao;
    /**
     * Holds the progress dialog of the running task. Each call to showProgressDialog replaces it,
     * and the task callbacks that follow update, dismiss or cancel whichever dialog is stored here
     * at that moment.
     */
    private ProgressDialog mProgressDialog;
	/**
	 * Holds the error dialog on screen, or null when none is shown. Its OK button and
	 * onBackPressed both close it and reset it to null, which lets the back key close the dialog
	 * before it leaves the screen.
	 */
	private ViewDialog dialog = null;
	private MyButton backwardButton;	
	private MyButton forwardButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installing the handler as the default covers every thread that has no handler of its
		// own, including the AsyncTask worker threads used below.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		setContentView(R.layout.tls_synchronize_data_layout);
		
		TextView title = (TextView) findViewById(R.id.layoutTitle);
		title.setText(R.string.title_tls_synchronization);		

		dbContentEditText = (EditText) findViewById(R.id.dbContentEditText);       
		magPosDao = new MagPosDao(this);
		dicDao = new SysDicDao(this);
		kntDao = new SysKntDao(this);
		osbDao = new SysOsbDao(this);		
        lotDao = new LogLotDao(this);
		usrDao = new SysUsrDao(this);
		
		backwardButton = (MyButton) findViewById(R.id.backwardButton);
		backwardButton.setButtonText(R.string.action_back);
		backwardButton.setImageText(R.string.fa_backwardd);
		backwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeForm(v);
			}
		});
		
		forwardButton = (MyButton) findViewById(R.id.forwardButton);
		forwardButton.setButtonText(R.string.tls_synchronize_all);
		forwardButton.setImageText(R.string.fa_download);
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronizeAll(v);
			}
		});
				
		// Shows the stored counts as soon as the screen opens, before any synchronization has run.
		refreshDbContent();
	}
		
	private void refreshDbContent() {
		// Builds an HTML fragment with the row counts from the dictionary, Knt and Osb DAOs, and
		// Html.fromHtml renders it as styled text in the EditText. The lot and user tables are not
		// counted here.
		String dbContent = "<p><<font color='#ffffff'>" + getResources().getString(R.string.db_state) + "</font></p>";
		
		// pokazuje stan bazy
		dbContent += "<p><<font color='#ffffff'>" + getResources().getString(R.string.sys_dic_list) + ": </font><font color='#ffffff'>" + 
				     Long.toString(dicDao.getCount()) + "</font></p>";	
		
		dbContent += "<p><<font color='#ffffff'>" + getResources().getString(R.string.sys_knt_list) + ": </font><font color='#ffffff'>" + 
			     Long.toString(kntDao.getCount()) + "</font></p>";
			
		dbContent += "<p><<font color='#ffffff'>" + getResources().getString(R.string.sys_osb_list) + ": </font><font color='#ffffff'>" + 
			     Long.toString(osbDao.getCount()) + "</font></p>";
			 
		dbContentEditText.setText(Html.fromHtml(dbContent));
	}		
	
	/**
	 * Opens a horizontal progress dialog whose maximum of 100 matches the percentages the tasks
	 * publish. It is not cancelable, so the user cannot close it while a task runs, and only the
	 * task callbacks dismiss or cancel it.
	 */
	public void showProgressDialog(int id) {
		mProgressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        mProgressDialog.setTitle(Html.fromHtml("<font color='#000000'>" + getString(id) + "</font>"));
        mProgressDialog.setMessage(Html.fromHtml("<font color='#FF0000;'>" + getString(R.string.message_wait) + "</font>"));
        mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// The platform exposes no public constant for the dialog title view, so its id is looked
		// up by name in the "android" package to centre the title.
		final int alertTitleId = mProgressDialog.getContext().getResources().getIdentifier(
		        "alertTitle", "id", "android");
		TextView alertTitle = (TextView)mProgressDialog.getWindow().getDecorView().findViewById(alertTitleId);
		alertTitle.setGravity(Gravity.CENTER);
		
		TextView messageView = (TextView) mProgressDialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
    }	
	
	/**
	 * Requires that showProgressDialog has run first, because it dismisses whatever dialog the
	 * field holds.
	 */
	public void dismissProgessDialog() {
		mProgressDialog.dismiss();
	}
	
	/**
	 * Entry point of the forward button. It refreshes the counts and then either reports that
	 * there is no connection or starts the chain with the dictionary task.
	 */
	public void synchronizeAll(View view) {
		String newContent = getResources().getString(R.string.db_new_state) +"\n\n";  	
		dbContentEditText.setText(newContent);
		refreshDbContent();

		int conectionType = ConnectionManager.isInternetConnected(this);
		// This check stops the chain from starting while offline. getDics and the other fetch
		// methods check again, because the connection can drop between steps.
		if (conectionType == ConnectionManager.CONNECTION_TYPE_NONE) {
			dialog = new ViewDialog();
	    	dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(SysError.SYS_ERR_100)));
	    	MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
			btn_positive.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					dialog.close();
					dialog = null;
				}
			});				
		}
		else {
			synchronizeSysDic();
		}
	}
	
	public void closeForm(View v) {
		// Picks the next screen from local data. If any dictionary entries sit under the element
		// parent, the user goes to GridMenuActivity, otherwise to MagActivity, and this activity
		// finishes in both cases. The view argument is not read, so onBackPressed can pass null.
		List<TLSDamagesSysDic> elements = dicDao.getChildrenByParentName(FormConst.DIC_NAME_ELEMENT);
		if (!elements.isEmpty()) {
			Intent intent = new Intent(getApplicationContext(), GridMenuActivity.class);
			startActivity(intent);
			finish();			
		}
		else {
			Intent intent = new Intent(getApplicationContext(), MagActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Starts the first step of the chain. The later steps are started from onPostExecute of the
	 * task before them, and only after that step succeeded.
	 */
	public void synchronizeSysDic() {
		SoapSynchronizeSysDicTask synchronizeSysDicTask = new SoapSynchronizeSysDicTask();
		synchronizeSysDicTask.execute(((TLSDamages)TLSynchronizeDataActivity.this.getApplication()).getSession().getLogin(), 
				((TLSDamages)TLSynchronizeDataActivity.this.getApplication()).getSession().getPassword());  
	}	
	
	public void synchronizeSysKnt() {
		SoapSynchronizeSysKntTask synchronizeSysKntTask = new SoapSynchronizeSysKntTask();
		synchronizeSysKntTask.execute(((TLSDamages)TLSynchronizeDataActivity.this.getApplication()).getSession().getLogin(), 
				((TLSDamages)TLSynchronizeDataActivity.this.getApplication()).getSession().getPassword());  
	}
	
	public void synchronizeSysOsb() {
		SoapSynchronizeSysOsbTask synchronizeSysOsbTask = new SoapSynchronizeSysOsbTask();
		synchronizeSysOsbTask.execute(((TLSDamages)TLSynchronizeDataActivity.this.getApplication()).getSession().getLogin(), 
				((TLSDamages)TLSynchronizeDataActivity.this.getApplication()).getSession().getPassword());  
	}	
	
    //WYWOLYWANA NIE w WATKU GUI
    private class SoapSynchronizeSysDicTask extends AsyncTask<String, Integer, List<TLSDamagesSysDic>> {
    	/**
    	 * An empty string means success. doInBackground writes it and onPostExecute reads it, and
    	 * AsyncTask runs the two in that order. It is reset at the start of each run.
    	 */
    	private String errorCode = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.tls_synchronize_sys_dic);
		}
	 
		@Override
		protected List<TLSDamagesSysDic> doInBackground(String... params) {
			List<TLSDamagesSysDic> dics = new ArrayList<TLSDamagesSysDic>();
			// A group that fails ends the run, so its error reaches onPostExecute and the stored
			// dictionaries stay as they were.
			errorCode = "";

			//ELEMENTY
			List<TLSDamagesSysDic> elementy = new ArrayList<TLSDamagesSysDic>();
			// Each of the first four groups starts with a placeholder entry. It has an empty name,
			// the group's parent name and a negative tlsId unique to the group (-1 for elements up
			// to -4 for Toyota equipment). The entries fetched for that group follow it.
			TLSDamagesSysDic elDic = new TLSDamagesSysDic();
			elDic.setTlsId(-1);
			elDic.setName("");
			elDic.setParentName(FormConst.DIC_NAME_ELEMENT);
			elementy.add(elDic);
			elementy.addAll(getDics(FormConst.DIC_NAME_ELEMENT));
			dics.addAll(elementy);
			
			publishProgress(20);
			// The partial list is returned only to end the run. onPostExecute ignores it because
			// errorCode is set.
			if (!errorCode.isEmpty()) return dics;
									
			//USTERKI
			List<TLSDamagesSysDic> usterki = new ArrayList<TLSDamagesSysDic>();
			TLSDamagesSysDic usDic = new TLSDamagesSysDic();
			usDic.setTlsId(-2);
			usDic.setName("");
			usDic.setParentName(FormConst.DIC_NAME_USTERKA);
			usterki.add(usDic);
			usterki.addAll(getDics(FormConst.DIC_NAME_USTERKA));
			dics.addAll(usterki);
			
			publishProgress(40);
			if (!errorCode.isEmpty()) return dics;
						
			//ROZMIARY
			List<TLSDamagesSysDic> rozmiary = new ArrayList<TLSDamagesSysDic>();
			TLSDamagesSysDic rozDic = new TLSDamagesSysDic();
			rozDic.setTlsId(-3);
			rozDic.setName("");
			rozDic.setParentName(FormConst.DIC_NAME_ROZMIAR);
			rozmiary.add(rozDic);
			rozmiary.addAll(getDics(FormConst.DIC_NAME_ROZMIAR));			
			dics.addAll(rozmiary);
			
			publishProgress(60);
			if (!errorCode.isEmpty()) return dics;
			
			//WYPOSAZENIE_TOYOTA
			List<TLSDamagesSysDic> wyposazeniaToyota = new ArrayList<TLSDamagesSysDic>();
			TLSDamagesSysDic wypToyotaDic = new TLSDamagesSysDic();
			wypToyotaDic.setTlsId(-4);
			wypToyotaDic.setName("");
			wypToyotaDic.setParentName(FormConst.DIC_NAME_WYPOSAZENIE_TOYOTA);
			wyposazeniaToyota.add(wypToyotaDic);
			List<TLSDamagesSysDic> wtlist = getDics(FormConst.DIC_NAME_WYPOSAZENIE_TOYOTA);
			// The label is rebuilt to show the value next to the name. For example, an entry named
			// "Radio" with value "R1" is stored as "Radio (R1)".
			for (TLSDamagesSysDic wtd : wtlist) {
				String label = wtd.getName()+ " ("+ wtd.getValue() +")";
				wtd.setName(label);
			}
			wyposazeniaToyota.addAll(wtlist);
			dics.addAll(wyposazeniaToyota);
			
			publishProgress(80);
			if (!errorCode.isEmpty()) return dics;
									
			//PRZYCZYNY
			List<TLSDamagesSysDic> przyczyny = new ArrayList<TLSDamagesSysDic>();
			// The reasons group gets no placeholder entry, unlike the four groups above it.
			przyczyny.addAll(getDics(FormConst.DIC_NAME_PRZYCZYNY));
			dics.addAll(przyczyny);
			// There is no error check after the last group, but onPostExecute still sees an
			// errorCode set by this fetch, so the list is not stored.
			publishProgress(100);
			
			return dics;
		}
	 
		@Override
		protected void onPostExecute(final List<TLSDamagesSysDic> result) {
			// On failure the error dialog is shown and the progress dialog is cancelled. The chain
			// stops here, and the stored dictionaries keep their previous contents.
			if (!errorCode.isEmpty()) {
				if (!errorCode.isEmpty()) {
					dialog = new ViewDialog();
			    	dialog.showInfoWarningErrorDialog(TLSynchronizeDataActivity.this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));
			    	MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
					btn_positive.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							dialog.close();
							dialog = null;
						}
					});
					mProgressDialog.cancel();
				}
			}
			else {				
				// Clearing before inserting makes the fetched list replace the whole dictionary
				// set. For example, 12 stored entries become 10 if the service now returns 10,
				// counting the placeholder entries.
				dicDao.removeAll();
				dicDao.insert(result);
				dismissProgessDialog();
				refreshDbContent();
				// The Knt step starts only after the dictionaries are stored and the counts
				// refreshed.
				synchronizeSysKnt();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread and updates the progress dialog
			mProgressDialog.setProgress(progress[0]);
		}
		
		/**
		 * Fetches one named dictionary group. An empty list is returned whenever nothing usable
		 * arrives. A socket failure, no connection or an empty service URL sets SYS_ERR_103, and
		 * any other exception or a response that is not a SoapObject sets SYS_ERR_004.
		 */
		protected List<TLSDamagesSysDic> getDics(String dicName) {
			List<TLSDamagesSysDic> dics = new ArrayList<TLSDamagesSysDic>();
	    	// The connection is checked on every group fetch. If it drops partway through, the
	    	// next group sets SYS_ERR_103 and the run ends there.
	    	int conectionType = ConnectionManager.isInternetConnected(TLSynchronizeDataActivity.this);
	    	if (conectionType != ConnectionManager.CONNECTION_TYPE_NONE) {
				try {					
					SoapObject request = new SoapObject("http://webservice.ext.tls.example/", WebServiceConst.METHOD_NAME_GET_SYS_DIC);
					request.addProperty("login", ((TLSDamages) TLSynchronizeDataActivity.this.getApplication()).getSession().getLogin());
					request.addProperty("password", ((TLSDamages) TLSynchronizeDataActivity.this.getApplication()).getSession().getPassword());
					request.addProperty("dicName", dicName);

	                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);                    		
	                // Registers base64 marshalling with the envelope so that byte[] values can be
	                // serialized.
	                new MarshalBase64().register(envelope); //byte[] serialization
	                
	                envelope.setOutputSoapObject(request);              
	                String tlsURL = ConnectionManager.getTLSURL(TLSynchronizeDataActivity.this);
					if (!tlsURL.isEmpty()) {
						HttpTransportSE transport = new HttpTransportSE(tlsURL);
						if (transport != null) {
							// A blocking HTTP call with the given SOAP action. It must stay on the
							// background thread. A SocketException from it maps to SYS_ERR_103 and
							// any other exception to SYS_ERR_004.
							transport.call("http://webservice.ext.tls.example/getDamagesSysDics", envelope);	                
							if (envelope.getResponse() instanceof SoapObject) {
								SoapObject soapObject = (SoapObject) envelope.getResponse();
								if (soapObject != null) {
									// A non-empty errorCode from the service takes precedence over
									// any content. It is copied as it is, and the group's list
									// stays empty.
									String resErrorCode = soapObject.getPrimitivePropertyAsString("errorCode");
									if (resErrorCode != null && !resErrorCode.isEmpty()) {
										errorCode = resErrorCode;
									}
									else {
										Gson gson = new Gson();
							        	String jSonContent = soapObject.getPrimitivePropertyAsString("jSonContent");
							        	// The content is parsed with a plain Gson call. The Knt
							        	// and Osb fetches use a lenient JsonReader instead.
							        	dics = gson.fromJson(jSonContent, new TypeToken<List<TLSDamagesSysDic>>(){}.getType());										
									}
								}					    		
					    	}
					    	else {
					    		errorCode = SysError.SYS_ERR_004; // blad pobrania
					    	}
						}
					}
					else {
						System.out.println("TLS_URL JEST PUSTY");
						errorCode = SysError.SYS_ERR_103; // brak polaczenia
					}
			    } catch (SocketException e) {
			    	errorCode = SysError.SYS_ERR_103; // blad poloczenia
			    } catch (Exception e) {	
			    	errorCode = SysError.SYS_ERR_004; // blad pobrania
			    }
	    	}							
			else {
	    		errorCode = SysError.SYS_ERR_103; // brak polaczenia
			}					
			return dics;			
		}
    }	
    
    //WYWOLYWANA nie W WATKU GUI
    private class SoapSynchronizeSysKntTask extends AsyncTask<String, Integer, List<TLSDamagesSysKnt>> {
		private String errorCode = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.tls_synchronize_sys_knt);
		}
	 
		@Override
		protected List<TLSDamagesSysKnt> doInBackground(String... params) {
			// Copies the fetched records one by one and publishes the share copied as a whole
			// percentage. With 3 records the updates are 33, 66 and 100. With no records the loop
			// does not run, so there is no division by zero, and the bar stays at 0.
			List<TLSDamagesSysKnt> knts = new ArrayList<TLSDamagesSysKnt>();
			List<TLSDamagesSysKnt> calosc = getKnts();
			int licznik = 0;
			for (TLSDamagesSysKnt k : calosc) {
				licznik++;
				knts.add(k);
				publishProgress((int)(( (double) licznik/calosc.size()*100)));
			}
			return knts;
		}
	 
		@Override
		protected void onPostExecute(final List<TLSDamagesSysKnt> result) {
			if (!errorCode.isEmpty()) {
				if (!errorCode.isEmpty()) {
					dialog = new ViewDialog();
			    	dialog.showInfoWarningErrorDialog(TLSynchronizeDataActivity.this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));
			    	MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
					btn_positive.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							dialog.close();
							dialog = null;
						}
					});
					
					mProgressDialog.cancel();
				}
			}
			else {
				kntDao.removeAll();
				kntDao.insert(result);
				dismissProgessDialog();
				refreshDbContent();
				synchronizeSysOsb();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread and updates the progress dialog
			mProgressDialog.setProgress(progress[0]);
		}
		
		/**
		 * Follows the same request, response and error mapping as getDics, but sends no dictionary
		 * name and fetches all Knt records in one call. On any error the list stays empty and only
		 * errorCode reports the failure.
		 */
		List<TLSDamagesSysKnt> getKnts() {
	    	List<TLSDamagesSysKnt> knts = new ArrayList<TLSDamagesSysKnt>();
	    	int conectionType = ConnectionManager.isInternetConnected(TLSynchronizeDataActivity.this);
	    	if (conectionType != ConnectionManager.CONNECTION_TYPE_NONE) {
				try {					
					SoapObject request = new SoapObject("http://webservice.ext.tls.example/", WebServiceConst.METHOD_NAME_GET_SYS_KNTS);
					request.addProperty("login", ((TLSDamages) TLSynchronizeDataActivity.this.getApplication()).getSession().getLogin());
					request.addProperty("password", ((TLSDamages) TLSynchronizeDataActivity.this.getApplication()).getSession().getPassword());

	                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	                
	                new MarshalBase64().register(envelope); //byte[] serialization
	                
	                envelope.setOutputSoapObject(request);              
	                String tlsURL = ConnectionManager.getTLSURL(TLSynchronizeDataActivity.this);
					if (!tlsURL.isEmpty()) {
						HttpTransportSE transport = new HttpTransportSE(tlsURL);
						if (transport != null) {
							transport.call("http://webservice.ext.tls.example/getDamagesSysKnts", envelope);	                
							if (envelope.getResponse() instanceof SoapObject) {
								SoapObject soapObject = (SoapObject) envelope.getResponse();
								if (soapObject != null) {	
									String resErrorCode = soapObject.getPrimitivePropertyAsString("errorCode");
									if (resErrorCode != null && !resErrorCode.isEmpty()) {
										errorCode = resErrorCode;
									}
									else {
										Gson gson = new Gson();
							        	String jSonContent = soapObject.getPrimitivePropertyAsString("jSonContent");
							        	JsonReader reader = new JsonReader(new StringReader(jSonContent));
										// Lenient mode lets Gson accept JSON that a strict reader
										// rejects, such as unquoted names or single-quoted
										// strings.
										reader.setLenient(true);
							        	knts = gson.fromJson(reader, new TypeToken<List<TLSDamagesSysKnt>>(){}.getType());
									}
								}					    		
					    	}
					    	else {
					    		errorCode = SysError.SYS_ERR_004; // blad pobrania
					    	}
						}
					}
					else {
						System.out.println("TLS_URL JEST PUSTY");
						errorCode = SysError.SYS_ERR_103; // brak polaczenia
					}
			    } catch (SocketException e) {
			    	errorCode = SysError.SYS_ERR_103; // blad poloczenia
			    } catch (Exception e) {	
			    	errorCode = SysError.SYS_ERR_004; // blad pobrania
			    }
	    	}							
			else {
	    		errorCode = SysError.SYS_ERR_103; // brak polaczenia
			}					
			return knts;			
		}
    }    
    
    //WYWOLYWANA nie W WATKU GUI
    private class SoapSynchronizeSysOsbTask extends AsyncTask<String, Integer, List<TLSDamagesSysOsb>> {
		private String errorCode = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.tls_synchronize_sys_osb);
		}
	 
		@Override
		protected List<TLSDamagesSysOsb> doInBackground(String... params) {
			// Progress is computed the same way as in the Knt task, as the share of fetched
			// records copied so far.
			List<TLSDamagesSysOsb> osbs = new ArrayList<TLSDamagesSysOsb>();
			List<TLSDamagesSysOsb> calosc = getOsbs();
			int licznik = 0;
			for (TLSDamagesSysOsb o : calosc) {
				licznik++;
				osbs.add(o);
				publishProgress((int)(( (double) licznik/calosc.size()*100)));
			}				
			return osbs;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread and updates the progress dialog
			mProgressDialog.setProgress(progress[0]);
		}
	 
		@Override
		protected void onPostExecute(final List<TLSDamagesSysOsb> result) {
			if (!errorCode.isEmpty()) {
				if (!errorCode.isEmpty()) {
					dialog = new ViewDialog();
			    	dialog.showInfoWarningErrorDialog(TLSynchronizeDataActivity.this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));
			    	MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
					btn_positive.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							dialog.close();
							dialog = null;
						}
					});
					mProgressDialog.cancel();
				}
			}
			else { //zapisujemy w bazie
				// Last step of the chain. After the Osb rows are replaced, the counts are
				// refreshed and focus moves to the content view. No further task is started.
				osbDao.removeAll();
				osbDao.insert(result);
				dismissProgessDialog();
				refreshDbContent();
				dbContentEditText.requestFocus();
				dismissProgessDialog();
			}
		}
		
		/**
		 * Mirrors getKnts: the same lenient JSON parsing and the same error codes, here for the
		 * Osb call.
		 */
		private List<TLSDamagesSysOsb> getOsbs() {
			List<TLSDamagesSysOsb> osbs = new ArrayList<TLSDamagesSysOsb>();	    	
			int conectionType = ConnectionManager.isInternetConnected(TLSynchronizeDataActivity.this);
			if (conectionType != ConnectionManager.CONNECTION_TYPE_NONE) {
				try {
					SoapObject request = new SoapObject("http://webservice.ext.tls.example/", WebServiceConst.METHOD_NAME_GET_SYS_OSBS);

					request.addProperty("login", ((TLSDamages) TLSynchronizeDataActivity.this.getApplication()).getSession().getLogin());
					request.addProperty("password", ((TLSDamages) TLSynchronizeDataActivity.this.getApplication()).getSession().getPassword());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);                
					
					new MarshalBase64().register(envelope); //byte[] serialization
		            
					envelope.setOutputSoapObject(request);              
		            String tlsURL = ConnectionManager.getTLSURL(TLSynchronizeDataActivity.this);
		    		if (!tlsURL.isEmpty()) {
		    			HttpTransportSE transport = new HttpTransportSE(tlsURL);
		    			if (transport != null) {
		    				transport.call("http://webservice.ext.tls.example/getDamagesSysOsbs", envelope);	                
		    				if (envelope.getResponse() instanceof SoapObject) {
		    					SoapObject soapObject = (SoapObject) envelope.getResponse();
		    					if (soapObject != null) {
		    						String resErrorCode = soapObject.getPrimitivePropertyAsString("errorCode");
									if (resErrorCode != null && !resErrorCode.isEmpty()) {
										errorCode = resErrorCode;
									}
									else {
										Gson gson = new Gson();
										String jSonContent = soapObject.getPrimitivePropertyAsString("jSonContent");
										JsonReader reader = new JsonReader(new StringReader(jSonContent));
										reader.setLenient(true);
										osbs = gson.fromJson(reader, new TypeToken<List<TLSDamagesSysOsb>>(){}.getType());
									}
								}							    	
		    				}
		    				else {
		    					errorCode = SysError.SYS_ERR_004; // blad pobrania
		    				}
		    			}
		    		}
		    		else {
						System.out.println("TLS_URL JEST PUSTY");
						errorCode = SysError.SYS_ERR_103; // brak polaczenia
					}					
		    	} catch (SocketException e) {
			    		errorCode = SysError.SYS_ERR_103; // blad poloczenia
			    } catch (Exception e) {	
			    		errorCode = SysError.SYS_ERR_004; // blad pobrania
			    }
			} else {
				errorCode = SysError.SYS_ERR_103; // brak polaczenia
			}
			return osbs;
		}  
    }
	
    /**
     * Its progress type is Void, so it never publishes progress and its dialog bar stays at 0.
     * Unlike the other tasks, it returns null rather than an empty list on every failure path.
     */
    private class SoapSynchronizeLogLotTask extends AsyncTask<String, Void, List<TLSDamegesLogLot>> {
		private String errorCode = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.tls_synchronize_log_lot);
		}
	 
		@Override
		protected List<TLSDamegesLogLot> doInBackground(String... params) {
			List<TLSDamegesLogLot> lots = new ArrayList<TLSDamegesLogLot>();
						
			int conectionType = ConnectionManager.isInternetConnected(TLSynchronizeDataActivity.this);
			if (conectionType != ConnectionManager.CONNECTION_TYPE_NONE) {
				try {
					SoapObject request = new SoapObject("http://webservice.ext.tls.example/", WebServiceConst.METHOD_NAME_GET_LOG_LOTS);
					request.addProperty("login", ((TLSDamages) TLSynchronizeDataActivity.this.getApplication()).getSession().getLogin());
					request.addProperty("password", ((TLSDamages) TLSynchronizeDataActivity.this.getApplication()).getSession().getPassword());
					// The location code comes from the session's MagPos. If that is null, the
					// NullPointerException is caught by the general catch and reported as
					// SYS_ERR_004.
					request.addProperty("locCode", ((TLSDamages) TLSynchronizeDataActivity.this.getApplication()).getSession().getMagPos().getLocCode());
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);                
					
					new MarshalBase64().register(envelope); //byte[] serialization
		            
					envelope.setOutputSoapObject(request);              
		            String tlsURL = ConnectionManager.getTLSURL(TLSynchronizeDataActivity.this);
		    		if (!tlsURL.isEmpty()) {
		    			HttpTransportSE transport = new HttpTransportSE(tlsURL);
		    			if (transport != null) {
		    				transport.call("http://webservice.ext.tls.example/damagesLogGetLots", envelope);	                
		    				if (envelope.getResponse() instanceof SoapObject) {
		    					SoapObject soapObject = (SoapObject) envelope.getResponse();
		    					if (soapObject != null) {
		    						String resErrorCode = soapObject.getPrimitivePropertyAsString("errorCode");
									if (resErrorCode != null && !resErrorCode.isEmpty()) {
										errorCode = resErrorCode;
										// The result is set to null together with the error code
										// on every failure path, so onPostExecute only inserts a
										// list when errorCode is empty.
										lots = null;
									}
									else {
										Gson gson = new Gson();
										String jSonContent = soapObject.getPrimitivePropertyAsString("jSonContent");
										lots = gson.fromJson(jSonContent, new TypeToken<List<TLSDamegesLogLot>>(){}.getType());
									}
								}							    	
		    				}
		    				else {
		    					errorCode = SysError.SYS_ERR_004; // blad pobrania
		    					lots = null;
		    				}
		    			}
		    		}
		    		else {
						System.out.println("TLS_URL JEST PUSTY");
						errorCode = SysError.SYS_ERR_103; // brak polaczenia
						lots = null;
					}					
		    	} catch (SocketException e) {
					errorCode = SysError.SYS_ERR_103; // blad poloczenia
		    		lots = null;
			    } catch (Exception e) {	
			    		errorCode = SysError.SYS_ERR_004; // blad pobrania
			    		lots = null;
			    }
			} else {
				errorCode = SysError.SYS_ERR_103; // brak polaczenia
				lots = null;
			}
						
			return lots;
		}
		
		@Override
		protected void onPostExecute(final List<TLSDamegesLogLot> result) {
			if (!errorCode.isEmpty()) {
				if (!errorCode.isEmpty()) {
					dialog = new ViewDialog();
			    	dialog.showInfoWarningErrorDialog(TLSynchronizeDataActivity.this, ViewDialog.DialogType.ERROR, getString(R.string.error), getString(SysError.getDescription(errorCode)));
			    	MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
					btn_positive.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							dialog.close();
							dialog = null;
						}
					});
					mProgressDialog.cancel();
				}
			}
			else { //zapisujemy w bazie
				lotDao.removeAll();
				// Replaces all stored lots with the fetched list. The refreshed counts do not
				// include lots, so the view shows no change for this table.
				lotDao.insert(result);
				dismissProgessDialog();
				refreshDbContent();
				dbContentEditText.requestFocus();
			}
		}
	}
    
    @Override
	public void onBackPressed() {
    	// The back key first closes an open error dialog, and only when none is open does it leave
    	// through closeForm. This matches the choice of next screen made by the back button.
    	if (dialog != null) {
    		dialog.close();
			dialog = null;
    	}    	
    	else {
    		closeForm(null);
    	}  		
	}
}
