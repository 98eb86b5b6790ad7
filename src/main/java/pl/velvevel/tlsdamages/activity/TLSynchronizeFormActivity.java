/*
 * Lists the stored records from SzkSzkDao with a search filter and a select-all box, and uploads
 * the checked ones to a SOAP web service. The record passed in the launching intent decides which
 * rows start checked. The send button asks for confirmation, then SendReadyDamage runs in the
 * background. For each selected record it validates it, attaches its codes and images, writes it
 * to an XML file, uploads that file through sendFile, archives the files and deletes the record.
 * The field errors carries the failure message from the background task to onPostExecute. The
 * field dialog holds whichever dialog is open, so a back press closes that dialog first.
 */
package pl.velvevel.tlsdamages.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.util.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.velvevel.tlsdamages.AppUtlis;
import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.ImageField;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.SysFtp;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.db.ImageDao;
import pl.velvevel.tlsdamages.db.SzkKodDao;
import pl.velvevel.tlsdamages.db.SzkSzkDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;
import pl.velvevel.tlsdamages.webservice.ConnectionManager;
import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.webservice.SysError;
import pl.velvevel.tlsdamages.webservice.WebServiceConst;
import pl.velvevel.tlsdamages.webservice.XMLManager;
import pl.velvevel.tlsdamages.widget.MyButton;

public class TLSynchronizeFormActivity extends ListOptionMenuActivity implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Created anew by showProgressDialog; onProgressUpdate and dismissProgessDialog need that call
	 * to have happened first, which onPreExecute ensures.
	 */
	private ProgressDialog mProgressDialog;
	private SzkSzkDao szkDao;
	private SzkKodDao kodDao;
	private ImageDao imageDao;
	private SzkSzkAdapter szkAdapter;

	private SysFtp ftp;

	/**
	 * Record passed in the launching intent; used only to choose which rows start checked.
	 */
	private TLSDamagesSzkSzk szkSzk;

	/**
	 * Empty string means no failure; reset at the start of each upload run and read by
	 * onPostExecute after the run.
	 */
	private String errors;

	private SearchView searchView;
	private CheckBox selectAllFormCheckBox;

	private MyButton synchronizeSelectedFormsButton;
	private MyButton backwardButton;
	
	/**
	 * Currently shown ViewDialog or null; every button handler closes it and sets it back to null,
	 * which onBackPressed relies on.
	 */
	private ViewDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default handler for the whole process, so it covers every thread without
		// its own handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

		setContentView(R.layout.tls_synchronize_damage_layout);
		listView = (ListView) findViewById(android.R.id.list);
		TextView title = (TextView) findViewById(R.id.layoutTitle);
		title.setText(R.string.title_tls_synchronization);

		szkDao = new SzkSzkDao(this);
		kodDao = new SzkKodDao(this);
		imageDao = new ImageDao(this);

		// The cast needs getAll to return an ArrayList, otherwise a ClassCastException is thrown
		// here.
		szkAdapter = new SzkSzkAdapter(this, R.layout.szk_list_row_layout2, (ArrayList<TLSDamagesSzkSzk>) szkDao.getAll());
		setListAdapter(szkAdapter);

		searchView = (SearchView) findViewById(R.id.searchSzk);
		searchView.setOnQueryTextListener(this);

		selectAllFormCheckBox = (CheckBox) findViewById(R.id.szkSelectAll);

		// Acts only on rows currently in the adapter, so after a search only the filtered rows
		// change; notifyDataSetChanged redraws their boxes.
		selectAllFormCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (int i = 0; i < szkAdapter.getCount(); i++) {
					szkAdapter.getItem(i).setChecked(isChecked);
				}
				szkAdapter.notifyDataSetChanged();
			}
		});

		// Runs before the preselection below, so the check states are set on the objects the
		// adapter holds after this reload.
		refreshDamageAdapter();

		// Needs the launching intent to carry extras under the szkSzk key; getExtras() otherwise
		// returns null and this line throws.
		szkSzk = (TLSDamagesSzkSzk) this.getIntent().getExtras().get(getResources().getString(R.string.szkSzk));
		

		// A missing record or id 0 checks the select-all box, whose listener then checks every
		// row; otherwise only the row with the matching id is set checked.
		if (szkSzk == null || szkSzk.getId() == 0) {
			selectAllFormCheckBox.setChecked(true);
		} else {
			selectAllFormCheckBox.setChecked(false);
			for (int i = 0; i < szkAdapter.getCount(); i++) {
				if (szkAdapter.getItem(i).getId() == szkSzk.getId()) {
					szkAdapter.getItem(i).setChecked(true);
				}
			}
		}

		errors = "";

		String host = getResources().getString(R.string.ftp_update_host);
		String port = getResources().getString(R.string.ftp_update_port);
		String user = getResources().getString(R.string.ftp_update_user);
		String password = getResources().getString(R.string.ftp_update_password);
		// Integer.valueOf throws NumberFormatException if the port resource is not a number.
		ftp = new SysFtp(host, Integer.valueOf(port), user, password);
		
		synchronizeSelectedFormsButton = (MyButton) findViewById(R.id.synchronizeSelectedFormsButton);
		synchronizeSelectedFormsButton.setButtonText(R.string.tls_synchronize_selected_forms);
		synchronizeSelectedFormsButton.setImageText(R.string.fa_upload);
		synchronizeSelectedFormsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronizeSelectedForms(v);
			}
		});
		

		backwardButton = (MyButton) findViewById(R.id.backwardButton);
		backwardButton.setButtonText(R.string.action_back);
		backwardButton.setImageText(R.string.fa_backwardd);
		
		backwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeForm(v);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Not cancelable, so the user cannot dismiss it while an upload runs; progress values arrive
	 * as percentages from onProgressUpdate.
	 */
	public void showProgressDialog(int titleId) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(titleId);
		mProgressDialog.setMessage(getResources().getText(R.string.message_wait));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * Hands the launching intent back with RESULT_OK, so the caller gets its own extras back.
	 */
	public void closeForm(View v) {
		Intent returnIntent = getIntent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		displayResults(newText);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true marks the submit as handled, so SearchView takes no default action.
		displayResults(query);
		return true;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	/**
	 * Replaces the rows with what szkDao.filter returns for the text; which rows match depends on
	 * the dao.
	 */
	public void displayResults(String newText) {
		szkAdapter.clear();
		szkAdapter.addAll(szkDao.filter(newText));
	}

	/**
	 * getPositionForView returns INVALID_POSITION for a view outside the list rows, so nothing
	 * happens then. For a row, the row's record is returned to the caller and the current query is
	 * saved in the session before the activity finishes.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int position = getListView().getPositionForView(buttonView);
		if (position != ListView.INVALID_POSITION) {
			Intent returnIntent = getIntent();
			returnIntent.putExtra(getResources().getString(R.string.szkSzk), szkAdapter.getItem(position));
			setResult(RESULT_OK, returnIntent);
			((TLSDamages) getApplication()).getSession().setSzkSzkFilterValue(searchView.getQuery().toString());
			finish();
		}
	}

	/**
	 * Throws a NullPointerException if showProgressDialog has not been called before.
	 */
	public void dismissProgessDialog() {
		mProgressDialog.dismiss();
	}

	/**
	 * Button listeners are attached after the dialog is shown, through dialog.findViewById.
	 */
	public void synchronizeSelectedForms(View v) {
		if (szkAdapter.getSelected().size() > 0) {
			
			dialog = new ViewDialog();
			
			dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.QUESTION, getString(R.string.confirmation_of_sending_forms), getString(R.string.confirmation_of_sending_question));

			MyButton btn_negative = (MyButton) dialog.findViewById(R.id.dialog_negative_btn);
			btn_negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					dialog.close();
					dialog = null;
				}
			});

			MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
			btn_positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A fresh task is created on every click because an AsyncTask instance can
					// execute only once.
					SendReadyDamage srd = new SendReadyDamage();
					srd.execute(((TLSDamages) getApplication()).getSession().getLogin(), ((TLSDamages) getApplication()).getSession().getPassword());
					dialog.close();
					dialog = null;
				}
			});
		} else {
			dialog = new ViewDialog();
			
			dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.SZK_ERR_1013));

			MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
			btn_positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.close();
					dialog = null;
				}
			});
		}
	}
	

	/**
	 * Returns "" on success, otherwise a localized error message. The request's login and password
	 * come from the session. The whole file goes in one Base64 string property.
	 */
	private String sendFile(String login, String password, String fileName, String filePath) {
		String errors;
		int conectionType = ConnectionManager.isInternetConnected(this);

		if (conectionType == ConnectionManager.CONNECTION_TYPE_NONE) {
			errors = getResources().getString(SysError.getDescription(SysError.SYS_ERR_103));
		} else {
			try {
				SoapObject soapObject = new SoapObject("http://webservice.ext.tls.example/", WebServiceConst.METHOD_NAME_SEND_FILE);

				soapObject.addProperty("login", ((TLSDamages) getApplication()).getSession().getLogin());
				soapObject.addProperty("password", ((TLSDamages) getApplication()).getSession().getPassword());
				soapObject.addProperty("fileName", fileName);

				File file = new File(filePath);

				// The buffer is sized to the file length, so the whole file is held in memory.
				byte[] b = new byte[(int) file.length()];
				try {
					FileInputStream fileInputStream = new FileInputStream(file);

					fileInputStream.read(b);
					fileInputStream.close();
				} catch (FileNotFoundException e) {
					System.out.println("BRAK PLIKU:" + filePath);
					return getResources().getString(R.string.SYS_ERR_101);
				} catch (IOException e) {
					return getResources().getString(R.string.SYS_ERR_102);
				}

				String strBase64 = Base64.encodeBase64String(b);

				soapObject.addProperty("base64Image", strBase64);

				// Registers ksoap2's Base64 marshaller with the envelope before the request object
				// is attached.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				MarshalBase64 marshal = new MarshalBase64();
				marshal.register(envelope);
				envelope.setOutputSoapObject(soapObject);

				String tlsURL = ConnectionManager.getTLSURL(this);

				// An empty URL skips the call and ends at the SYS_ERR_104 return below.
				if (!tlsURL.isEmpty()) {
					HttpTransportSE httpTransportSE = new HttpTransportSE(tlsURL);

					if (httpTransportSE != null) {
						httpTransportSE.call("http://webservice.ext.tls.example/damagesSendFile", envelope);

						if (envelope.getResponse() instanceof SoapObject) {
							SoapObject so = (SoapObject) envelope.getResponse();

							if (so != null) {

								String errorCode = so.getPrimitivePropertyAsString("errorCode");

								// With no errorCode, jSonContent is decoded by Gson as a JSON
								// string. "OK" means success and returns "". "NOTOK" returns the
								// errorCode description plus the server stack trace. Any other
								// value falls through to SYS_ERR_104. A null jSonContent decodes
								// to null, so equals throws and the catch below returns
								// SYS_ERR_104.
								if (errorCode == null || (errorCode != null && errorCode.isEmpty())) {

									Gson gson = new Gson();

									String jSonContent = so.getPrimitivePropertyAsString("jSonContent");
									String result = gson.fromJson(jSonContent, String.class);
									
									if (result.equals("OK")) {
										return "";
									} else if (result.equals("NOTOK")) {

										String errorStackTrace = so.getPrimitivePropertyAsString("errorStackTrace");

										return getResources().getString(SysError.getDescription(errorCode)) + "  " + errorStackTrace;
									}
								} else {
									String errorStackTrace = so.getPrimitivePropertyAsString("errorStackTrace");

									return getResources().getString(SysError.getDescription(errorCode)) + "  " + errorStackTrace;
								}
							}
						}
					}
				} else {
					System.out.println("TLS_URL JEST PUSTY");
				}
			} catch (SocketException sockException) {
				return getResources().getString(SysError.getDescription(SysError.SYS_ERR_103));
			} catch (Exception e) {
				e.printStackTrace();

				return getResources().getString(SysError.getDescription(SysError.SYS_ERR_104));
			}
			// Reached when there is no SoapObject response or the result is not recognized.
			return getResources().getString(SysError.getDescription(SysError.SYS_ERR_104));
		}
		return errors;
	}

	/**
	 * Reloads every record, ignoring the current search text.
	 */
	private void refreshDamageAdapter() {
		szkAdapter.clear();
		szkAdapter.addAll(szkDao.getAll());
	}

	/**
	 * Returns true only if the loop finishes with errors still empty. Progress values are whole
	 * percentages.
	 */
	private class SendReadyDamage extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Validation or XML-writing code; onPostExecute turns it into a message through SysError.
		 */
		private String errorCode = "";

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.tls_synchronize_selected_forms);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean result = false;
			int conectionType;

			String localDataDir = FormConst.getTlsDamagesDataDir();

			errors = "";

			int allCount;

			try {

				List<TLSDamagesSzkSzk> szkList = szkAdapter.getSelected();
				allCount = szkList.size();

				if (szkList.size() == 0) {
					errors = getResources().getString(R.string.SZK_ERR_1013);
					result = false;
				} else {
					int wasSend = 0;

					// The loop stops at the first failure. Records handled earlier are already
					// uploaded, archived and removed, so a later run resumes with the rest.
					// Example: four selected records, the third fails validation; two are sent,
					// progress reaches 50 and the result is false.
					for (TLSDamagesSzkSzk szk : szkList) {

						if (szk.isChecked()) {

							// Connectivity is checked again for each record before any of its work
							// starts.
							conectionType = ConnectionManager.isInternetConnected(TLSynchronizeFormActivity.this);

							if (conectionType == ConnectionManager.CONNECTION_TYPE_NONE) {
								errors = getResources().getString(R.string.SYS_ERR_100);
								result = false;
								return result;
							}

							// An empty code means the record is valid. A non-empty code ends the
							// run; errors stays empty and onPostExecute shows the code's
							// description.
							errorCode = AppUtlis.validateSzkSzk(szk,true);

							if (!errorCode.isEmpty()) {
								result = false;
								return result;
							}

							ArrayList<TLSDamagesSzkKod> kods = kodDao.getBySzkId(szk.getId());

							ArrayList<ImageField> images = imageDao.getBySzkId(szk.getId());

							szk.setKods(kods);
							szk.setImages(images);

							Pair<String, String> fileNamePair = saveSzkToXMLFile(szk);

							// An empty first element means the XML file was written; the second
							// element is the file name, which is both the upload name and the path
							// under the data directory. A non-empty code stops the whole batch and is shown.
							if (fileNamePair.first.isEmpty()) {
								errors = sendFile(((TLSDamages) getApplication()).getSession().getLogin(), ((TLSDamages) getApplication()).getSession().getPassword(), fileNamePair.second,
										localDataDir + fileNamePair.second);

								if (!errors.isEmpty()) {
									result = false;
									return result;
								} else {
									wasSend++;

									// Example: after the first of three records, 1/3 gives 33.33,
									// which is cast down to 33.
									publishProgress((int) (((double) wasSend / (double) allCount) * 100));

									// archive the SZK file and its images
									File file = new File(localDataDir + fileNamePair.second);

									// Files are archived only after a successful upload, and the
									// record is removed from the database last.
									for (ImageField im : images) {
										XMLManager.archive(new File(im.getFilePath()));
									}

									XMLManager.archive(file);

									// Remove szk
									if (errors.isEmpty()) {
										szkDao.remove(szk);
									}
								}
							} else {
								errorCode = fileNamePair.first;
								result = false;
								return result;
							}
						}
					}
					// True only when no upload error was recorded during the loop.
					if (errors.isEmpty()) {
						result = true;
					}
				}
			} catch (Exception e) {
				// Any exception ends the run and its message becomes errors; a null message counts
				// as empty for TextUtils.isEmpty, so no dialog is shown for it.
				result = false;
				errors = e.getMessage();
			}

			return result;
		}

		/**
		 * Builds the name from the fixed prefix and the record id, e.g. id 42 gives
		 * "android_id_42.TMP". It writes that file under the data directory and returns the pair
		 * (XMLManager error code, file name).
		 */
		public Pair<String, String> saveSzkToXMLFile(TLSDamagesSzkSzk szk) {
			String androidId = "android_id";
			String fileName = androidId + "_" + szk.getId() + ".TMP";

			String filePath = FormConst.getTlsDamagesDataDir();

			String errorCode = XMLManager.saveSzkToXMLFile(filePath + fileName, szk);

			return new Pair<String, String>(errorCode, fileName);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the percentage published in doInBackground.
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onCancelled() {
			// Runs only if the task is cancelled; it shows a toast near the top of the screen.
			Toast toast = Toast.makeText(getBaseContext(), "Error connecting to Server", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 25, 400);
			toast.show();

		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgessDialog();

			

			// errors holds upload, connection or exception messages; errorCode failures are shown
			// by the block further down.
			if (!TextUtils.isEmpty(errors)) {
				
				dialog = new ViewDialog();
				
				dialog.showInfoWarningErrorDialog(TLSynchronizeFormActivity.this, ViewDialog.DialogType.WARNING, getString(R.string.info), errors);

				MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
				btn_positive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.close();
						dialog = null;
					}
				});
			}

			if (result) {
				mProgressDialog.setProgress(100);
				String info = getResources().getString(R.string.info_action_completed);
				Toast.makeText(TLSynchronizeFormActivity.this, info, Toast.LENGTH_LONG).show();
			}

			// The errorCode dialog is shown only for a failed run, with the code mapped to text
			// through SysError.
			if (!result && !errorCode.isEmpty()) {
				dialog = new ViewDialog();
				
				dialog.showInfoWarningErrorDialog(TLSynchronizeFormActivity.this, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(SysError.getDescription(errorCode)));

				MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
				btn_positive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.close();
						dialog = null;
					}
				});
			}

			// Runs after every run, so removed records disappear and any search filter is dropped.
			refreshDamageAdapter();
		}

		public String getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// The first back press closes an open dialog; the next one closes the form with RESULT_OK
		// through closeForm.
		if (dialog != null) {
			dialog.close();
			dialog = null;
		} else {
			closeForm(null);
		}
	}
}
