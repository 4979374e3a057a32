/*
 * Static helpers that build and show themed dialogs for an activity: a progress dialog with an
 * optional timed close, confirm, alert and OK dialogs, a multi-choice list, a text prompt, a
 * search-type menu and a plain pick list. Each kind of dialog is kept in a static field. Every
 * show method first dismisses the dialog held in its field, so each field holds at most one open
 * dialog. Results reach the caller by storing a value with setObj on the given CallBack and then
 * calling callBackWithThreadUI.
 */
package vn.solterix.searchplacedn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.DebugUtils;
import vn.solterix.searchplace.maps.Logger;
import vn.solterix.searchplace.model.CallBack;

public class DialogHelper {
	/**
	 * Shared by showConfirmDialog, showAlertDialog and showOkDialog, so opening any of them closes
	 * whichever of the three was open.
	 */
	private static Dialog alertDialog;
	private static Dialog multiChoiceDialog;
	private static Dialog listDialog;
	/**
	 * Holds the current progress dialog. Both dismiss methods close whichever dialog this field
	 * holds at the moment they run.
	 */
	private static DismissableProgressDialog progressDialog;
	private static Dialog textInputDialog;
	private static Dialog menuDialog;
	
	/**
	 * Dismisses the progress dialog on the UI thread of the given activity.
	 */
	public static void dismissProgressDialogOnUiThread(Activity activity){
		if(progressDialog != null){
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// The field is read when the posted task runs, not when it is posted, so a
					// dialog shown in between is the one closed.
					progressDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Dismisses the progress dialog on the calling thread.
	 */
	public static void dismissProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Shows a progress dialog, replacing any one already shown.
	 * 
	 * @param call: run before the dialog is shown
	 * @param delayDismiss: milliseconds after which the dialog is closed automatically,
	 * 						-111 to keep it open
	 * @param dismissHandler: run when the dialog is closed by the timeout
	 */
	
	public static void showProgressDialog(final Activity activity, CallBack call, final String title, final String message,
			long delayDismiss, final CallBack dismissHandler){
		// The caller's callback runs first, before the old dialog is closed and the new one is
		// built.
		call.callBackWithThreadUI();
		if(progressDialog != null){
			// Closing the old dialog fires its dismiss listener, which removes its pending timeout
			// so that timeout cannot later close this new dialog or run its dismissHandler.
			progressDialog.dismiss();
		}
		Logger.log("", "showDialogProgress show:string = " + title + ":"+ message);
		progressDialog = new DismissableProgressDialog(activity, R.style.CustomDialogStyle);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		// Back and outside touches do not close it, so the user cannot close it; it goes away
		// through a dismiss call, the timeout or a replacing show.
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Logger.log("", "showDialogProgress dismiss,string = " + title + ":"+ message);
				// Removing the stored timeout here means a dialog closed early, by hand or by
				// being replaced, does not later trigger dismissHandler.
				AppData.handler.removeCallbacks(((DismissableProgressDialog)dialog).getDismissRunnable());
			}
		});
		
		// Any other value, zero or negative included, schedules the close. For example, 3000 runs
		// dismissHandler and then closes the dialog about three seconds after it is shown.
		if(-111 != delayDismiss){
			Runnable cancelRunnable = new Runnable(){
				@Override
				public void run() {
					// dismissHandler runs before the dialog is closed. The close is sent to the
					// activity's UI thread because this task runs on whatever thread
					// AppData.handler uses.
					dismissHandler.callBackWithThreadUI();
					DialogHelper.dismissProgressDialogOnUiThread(activity);
				}
			};
			AppData.handler.postDelayed(cancelRunnable, delayDismiss);
			// Stored on the dialog so its dismiss listener can cancel this exact runnable.
			progressDialog.setDismissRunnable(cancelRunnable);
		}
	}
	
	/**
	 * Progress dialog that remembers its pending auto-dismiss runnable.
	 */
	private static class DismissableProgressDialog extends ProgressDialog{
		/**
		 * Timed close task posted by showProgressDialog, or null when delayDismiss was -111.
		 */
		private Runnable dismissRunnable;

		public Runnable getDismissRunnable() {
			return dismissRunnable;
		}

		public void setDismissRunnable(Runnable dismissRunnable) {
			this.dismissRunnable = dismissRunnable;
		}

		public DismissableProgressDialog(Context context, int theme) {
			super(context, theme);
		}
	}
	
	/**
	 * Each button closes the dialog and then runs its own callback. The builder leaves the dialog
	 * cancelable, so back or an outside touch closes it without running either callback.
	 */
	public static void showConfirmDialog(final Activity activity, String title, String message,
			final String yes, final String no, final CallBack yesCallBack
			, final CallBack noCallBack){
		if(alertDialog != null)
			alertDialog.dismiss();
		alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogStyle))
		.setTitle(title).setMessage(message)
		.setPositiveButton(yes
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						yesCallBack.callBackWithThreadUI();
					}
				}).setNegativeButton(no
						, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								noCallBack.callBackWithThreadUI();
							}
						}).create();
		alertDialog.show();
	}
	
	/**
	 * Unlike showOkDialog, this dialog stays cancelable, so back or an outside touch closes it
	 * without running okCallBack.
	 */
	public static void showAlertDialog(final Activity activity, String title, String message, final CallBack okCallBack){
		if(alertDialog != null)
			alertDialog.dismiss();
		
		alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogStyle))
		.setTitle(title).setMessage(message)
				.setPositiveButton(activity.getString(R.string.ok)
						, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						okCallBack.callBackWithThreadUI();
					}
				}).create();
		alertDialog.show();
	}
	
	public static void showOkDialog(final Activity activity, String title, String message, final CallBack okCallBack){
		if(alertDialog != null)
			alertDialog.dismiss();
		alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogStyle))
		.setTitle(title).setMessage(message)
				.setPositiveButton(activity.getString(R.string.ok)
						, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						okCallBack.callBackWithThreadUI();
					}
				}).create();
		// With both flags off, the OK button is the user's one way to close the dialog, so
		// okCallBack runs whenever the user closes it.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	public static void showMultiChoiceDialog(Activity activity,
			final String[] items, String title, final CallBack yesCallBack){
		
		if(multiChoiceDialog != null)
			multiChoiceDialog.dismiss();
		multiChoiceDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogStyle))
		 	.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
	            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	                //Update the dialog to reflect the new check state.
	                ((AlertDialog) dialog).getListView().setItemChecked(which, isChecked);
	            }
	        })
		 	.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            // Cancel closes the dialog without calling yesCallBack.
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        }).setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                //Collect the checked items and pass them to the callback.
	        		ArrayList<String> results = new ArrayList<String>();
	        		ListView list = ((AlertDialog) dialog).getListView();
	        		SparseBooleanArray checked = list.getCheckedItemPositions();
	        		// Walks positions in list order, so results keep the order of items, not the
	        		// order they were ticked. For example, items A, B, C with C then A ticked give
	        		// [A, C]. Positions never touched read false.
	        		for (int x = 0 ; x < list.getCount() ; x++)
	        			if (checked.get(x))
	        				results.add(items[x]);
	                dialog.dismiss();
	                // The callback gets an ArrayList of String, which is empty if nothing was
	                // ticked.
	                yesCallBack.setObj(results);
	                yesCallBack.callBackWithThreadUI();
	            }
	        }).setTitle(title).create();
		multiChoiceDialog.show();
	}
	
	public static void showTextInputDialog(final Activity activity,
			String title, String yesMSG, String hint
			, final CallBack okCallBack){
		if(textInputDialog != null)
			textInputDialog.dismiss();
		// Inflated without a parent because the builder attaches it as the dialog's custom view.
		View textInputLayout = AppData.inflater.inflate(R.layout.text_input, null);
		EditText input = (EditText)textInputLayout.findViewById(R.id.text_input_input);
		TextView yesLayout = (TextView) textInputLayout.findViewById(R.id.text_input_text);
		DebugUtils.initEditText(input);
		// yesMSG fills a label inside the layout, not the button; the button text comes from
		// R.string.yes.
		yesLayout.setText(yesMSG);
		textInputDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogStyle))
				.setTitle(title).setView(textInputLayout)
				.setNegativeButton(activity.getString(R.string.cancel)
						, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Logger.log(this, "hide keyboard no");
								// Both buttons hide the soft keyboard before closing, using the
								// window token of the input found by the same id as in the
								// inflated layout.
								InputMethodManager imm = (InputMethodManager)((Dialog)dialog).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								EditText input = (EditText)((Dialog)dialog).findViewById(R.id.text_input_input);
								imm.hideSoftInputFromWindow(input.getWindowToken(), 0); 
								dialog.dismiss();
							}
						})
				.setPositiveButton(activity.getString(R.string.yes)
						, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Logger.log(this, "hide keyboard yes");
						InputMethodManager imm = (InputMethodManager)((Dialog)dialog).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						EditText input = (EditText)((Dialog)dialog).findViewById(R.id.text_input_input);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0); 
						// The typed text, possibly empty, is passed as a String. Here the callback
						// runs before the dialog is closed, whereas the other dialogs close first.
						okCallBack.setObj(input.getText().toString());
						okCallBack.callBackWithThreadUI();
						dialog.dismiss();
					}
				}).create();
		textInputDialog.show();
		
	}
	
	public static void showSearchMenuDialog(final Activity activity, final CallBack callBack){
		if(menuDialog != null)
			menuDialog.dismiss();
		// The order here fixes the index passed on: 0 name, 1 street, 2 ward, 3 district, 4 GPS.
		// The GPS label carries the radius, so a radius of 5 gives "5 km".
		final String[] itemList = { activity.getString(R.string.search_by_name)
				, activity.getString(R.string.search_by_street)
				, activity.getString(R.string.search_by_ward)
				, activity.getString(R.string.search_by_district)
				, activity.getString(R.string.search_by_gps, String.valueOf(AppConfig.searchRadius) + " " + "km")
				};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
			    android.R.layout.simple_list_item_1, itemList);
		// Tapping an item closes the menu and passes its index as an Integer.
		menuDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogStyle))
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						int selectedTypeSearch = 0;
						switch (which) {
						case 0:
							selectedTypeSearch = 0;
							break;
						case 1:
							selectedTypeSearch = 1;
							break;
						case 2:
							selectedTypeSearch = 2;
							break;
						case 3:
							selectedTypeSearch = 3;
							break;
						case 4:
							selectedTypeSearch = 4;
							break;
						// The adapter holds five items, so any other index is logged and 0, the
						// name search, is passed on.
						default:
							DebugUtils
									.log("showDialogMenuSearchPlace :: wrong which = "
											+ which);
							break;
						}
						// With a null callBack, the tap just closes the menu.
						if (callBack != null) {
							callBack.setObj(selectedTypeSearch);
							callBack.callBackWithThreadUI();
						}
						dialog.dismiss();
					}
				}).setTitle("")
			.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        }).create();
		menuDialog.show();
	}
	
	/**
	 * Tapping an item passes its position to ok, so the third item gives 2. Cancel closes the
	 * dialog without calling ok.
	 */
	public static void showListDialog(final Activity activity,
			String[] items, String title, final CallBack ok){
		if(listDialog != null)
			listDialog.dismiss();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
		listDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogStyle))
			.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        })
		    .setTitle(title)
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
		            @Override
					public void onClick(DialogInterface dialog, int which) {
		            	ok.setObj(which);
		            	ok.callBackWithThreadUI();
		            	dialog.dismiss();
		            }
		        }).create();
      listDialog.show();
	}

}
