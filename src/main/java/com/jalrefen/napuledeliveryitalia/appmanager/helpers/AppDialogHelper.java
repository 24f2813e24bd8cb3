/*
 * Static helpers that build and show styled dialogs, a number picker and a drop-down list, each
 * passing user choices back through a listener interface. Custom Dialogs inflate a layout, apply
 * fonts from MyAndroidApp and wire their buttons to listener callbacks. Two static fields hold
 * shared state: selectedTime carries the picked slot from the number picker back to the
 * change-time dialog, and noInternetDialog makes sure only one no-internet dialog exists at a
 * time. Everything here creates views, so calls belong on the UI thread.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.helpers;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.DialogAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.ListDropDownAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.AppMaintenanceDialogListener;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.ChangeTimeAlertDialogListener;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.DialogListViewListener;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.ListPopUpListWindowClickListener;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.NoInternetDialogListener;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.TimePickerAlertDialogListener;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.TwoButtonAlertDialogListener;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DropDownListDataModel;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AppDialogHelper {
    /**
     * Reset to "" each time showChangeTimeDialog opens, filled by the picker callback, and read
     * when the send button is pressed.
     */
    public static String selectedTime="";
    /**
     * A non-null value makes showNoInternetDialog do nothing; it is cleared only by
     * dismissNoInternetDialog.
     */
    private  static Dialog noInternetDialog;

    /**
     * Each button dismisses the dialog first and then calls the matching listener method, so the
     * dialog is gone when the callback runs.
     */
    public static void showDialogWithTwoButton(Context context, String title, String desc, String btnNoTitle, String btnYesTitle,
                                               final TwoButtonAlertDialogListener twoButtonAlertDialogListener) {

            final Dialog mDialog = new Dialog(context, R.style.CustomDialogTheme);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Outside taps do not close it, but the back key still can, since cancelable stays at
            // its default; in that case neither callback fires.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setContentView(R.layout.dialog_with_two_button);

            TextView dialog_txt_title = (TextView) mDialog.findViewById(R.id.dialog_txt_title);
            TextView dialog_txt_desc = (TextView) mDialog.findViewById(R.id.dialog_txt_desc);
            Button dialog_btn_cancel = (Button) mDialog.findViewById(R.id.dialog_btn_cancel);
            Button dialog_btn_ok = (Button) mDialog.findViewById(R.id.dialog_btn_ok);

            dialog_txt_title.setText(title);
            dialog_txt_desc.setText(desc);
            dialog_btn_cancel.setText(btnNoTitle);
            dialog_btn_ok.setText(btnYesTitle);

            dialog_txt_title.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            dialog_txt_desc.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            dialog_btn_cancel.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            dialog_btn_ok.setTypeface(MyAndroidApp.getInstance().getMediumFont());

            dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    twoButtonAlertDialogListener.onNoBtnClick();
                }
            });

            dialog_btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    twoButtonAlertDialogListener.onYesBtnClick();
                }
            });

            mDialog.show();

    }
    /**
     * Shows the bitmap full-layout; the back key closes it, outside taps do not, and no callback
     * is involved.
     */
    public static void showReceiptDialog(Context context, Bitmap bitmap) {

        final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_payment_receipt);
        ImageView img_payment_receipt = (ImageView)dialog.findViewById(R.id.img_payment_receipt);
        img_payment_receipt.setImageBitmap(bitmap);

        dialog.show();
    }


    /**
     * Shows "date - time"; tapping the change label opens showNumberPickerDialog, whose choice
     * replaces the time shown and is stored in selectedTime, and the send button passes
     * selectedTime to the listener.
     */
    public static void showChangeTimeDialog(final Context mContext, final String date, final String time, final String[] timeSlot, final ChangeTimeAlertDialogListener listener) {
            selectedTime="";
            final Dialog mDialog = new Dialog(mContext, R.style.CustomDialogThemeDialog);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside closes this dialog without calling the listener.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setContentView(R.layout.dialog_change_time);
            TextView dialog_txt_schedule = (TextView) mDialog.findViewById(R.id.dialog_txt_schedule);
            final TextView dialog_txtTime = (TextView) mDialog.findViewById(R.id.dialog_txtTime);
            TextView dialog_txt_change_time = (TextView) mDialog.findViewById(R.id.dialog_txt_change_time);
            TextView txtChangeTime = (TextView) mDialog.findViewById(R.id.txtChangeTime);
            LinearLayout btnChangeTime = (LinearLayout) mDialog.findViewById(R.id.btnChangeTime);

            dialog_txt_schedule.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            dialog_txtTime.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtChangeTime.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            dialog_txtTime.setText(date+" - "+time);
            dialog_txt_change_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The picker opens as a separate AlertDialog on top of this one, which
                        // stays open underneath.
                        AppDialogHelper.showNumberPickerDialog(mContext,timeSlot,new TimePickerAlertDialogListener() {
                            @Override
                            public void onTimeSelected(String selectedarg) {
                                // Stored in the static field because the send button's listener
                                // reads it later; e.g. picking "13:30" with date "10/05" shows
                                // "10/05 - 13:30".
                                selectedTime =selectedarg;
                                dialog_txtTime.setText(date+" - "+selectedTime);
                            }
                        });
                    }
                });

            btnChangeTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // If no slot was picked, this passes "" rather than the time originally shown.
                    listener.onSendChangeClick(selectedTime);
                }
            });

            mDialog.show();
        }
    /**
     * The picker works on array indices 0..timeSlot.length-1 and shows the label at each index; OK
     * returns the label, not the index.
     */
    public static void showNumberPickerDialog(Context mContext,final String[] timeSlot,final TimePickerAlertDialogListener timePickerAlertDialogListener){
        final NumberPicker aNumberPicker;
        RelativeLayout aRelativeLayout =new RelativeLayout(mContext);

        aNumberPicker = new NumberPicker(mContext);
        aNumberPicker.setMinValue(0);
        // An empty timeSlot gives a max of -1, which NumberPicker rejects with an exception.
        aNumberPicker.setMaxValue(timeSlot.length -1 );
        // Blocks focus on the picker's text field, so values can only be changed by scrolling, not
        // typed.
        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Maps an index to its label; with timeSlot {"12:00","12:30"}, value 1 is shown as
        // "12:30".
        aNumberPicker.setFormatter(new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return timeSlot[value];
            }
        });
        RelativeLayout.LayoutParams numPicerParam =new RelativeLayout.LayoutParams(50, 50);
        RelativeLayout.LayoutParams numPicerParam1 =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Centres the picker horizontally inside the wrapper layout that becomes the dialog view.
        numPicerParam1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        aRelativeLayout.setLayoutParams(numPicerParam);
        aRelativeLayout.addView(aNumberPicker,numPicerParam1);

        // clear the input filters of the picker's internal text field so formatted values are shown
        try {
            // Reflection reaches NumberPicker's private text field; if it is absent or
            // inaccessible the exception is printed and the picker is shown without this change.
            Field aField = NumberPicker.class.getDeclaredField("mInputText");
            aField.setAccessible(true);
            EditText aEditText = (EditText)aField.get(aNumberPicker);
            aEditText.setFilters(new InputFilter[0]);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.select_time));
        builder.setView(aRelativeLayout);

        // Not cancelable, so only the OK or Cancel button closes the picker; Cancel does not call
        // the listener.
        builder.setCancelable(false)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Reads the picker value at the moment OK is pressed and passes the matching
                // timeSlot label.
                timePickerAlertDialogListener.onTimeSelected(timeSlot[aNumberPicker.getValue()]);
            }
            })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            //  Action for 'NO' Button
            dialog.cancel();
        }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Not cancelable by back key or outside touch; the close button is the only way out, and it
     * dismisses before calling onCloseBtnClick.
     */
    public static void showAppInMaintenanceDialog(Context context, final AppMaintenanceDialogListener listener) {

            final Dialog mDialog = new Dialog(context, R.style.CustomDialogTheme);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.setContentView(R.layout.dialog_app_in_maintenance);

            TextView dialog_txt_app_maintenance = (TextView) mDialog.findViewById(R.id.dialog_txt_app_maintenance);
            Button dialog_btn_close = (Button) mDialog.findViewById(R.id.dialog_btn_close);

            dialog_txt_app_maintenance.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            dialog_btn_close.setTypeface(MyAndroidApp.getInstance().getMediumFont());

            dialog_btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    listener.onCloseBtnClick();
                }
            });

            mDialog.show();

    }

    /**
     * Creates and shows the dialog only if none is held; while one exists, later calls and their
     * listeners are ignored.
     */
    public static void showNoInternetDialog(Context context, NoInternetDialogListener listener) {

        if (noInternetDialog == null){

            noInternetDialog = new Dialog(context, R.style.CustomDialogTheme);
            noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noInternetDialog.setCanceledOnTouchOutside(false);
            noInternetDialog.setCancelable(false);
            noInternetDialog.setContentView(R.layout.dialog_no_internet);

            TextView dialog_txt_no_internet = (TextView) noInternetDialog.findViewById(R.id.dialog_txt_no_internet);
            Button btnCancel = (Button) noInternetDialog.findViewById(R.id.dialog_btn_cancel);
            Button btnRetry = (Button) noInternetDialog.findViewById(R.id.dialog_btn_retry);

            dialog_txt_no_internet.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            btnCancel.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            btnRetry.setTypeface(MyAndroidApp.getInstance().getMediumFont());

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Neither button dismisses the dialog; the caller must close it through
                    // dismissNoInternetDialog.
                    listener.onCloseBtnClick();
                }
            });

            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRetryBtnClick();
                }
            });

            noInternetDialog.show();
        }

    }

    /**
     * Clears the reference only when the dialog is currently showing; a held dialog that is not
     * showing keeps the reference, so showNoInternetDialog still will not build a new one.
     */
    public static void dismissNoInternetDialog(){
        if (noInternetDialog != null){
            if (noInternetDialog.isShowing()){
                noInternetDialog.dismiss();
                noInternetDialog = null;
            }
        }
    }


    /**
     * Important:- put call in UI Thread calling from other then UI will case issue
     * @param mContext
     * @param listArray
     * @param listener
     */
    public static void showAlertDialog(Context mContext, final ArrayList<String> listArray, String dialogTitle, final DialogListViewListener listener) {

        final Dialog alertDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(R.layout.dialog_list);

        ListView listView = (ListView) alertDialog.findViewById(R.id.listview_dialog_item);
        TextView tvDilogTitle = (TextView) alertDialog.findViewById(R.id.dialogListViewHeader);
        tvDilogTitle.setText(dialogTitle);
        tvDilogTitle.setTypeface(MyAndroidApp.getInstance().getBoldFont());

        final DialogAdapter dialogAdapter= new DialogAdapter(mContext, listArray);
        listView.setAdapter(dialogAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Records the clicked row in the adapter before the listener receives the same
                // index; the dialog is dismissed after the listener call.
                dialogAdapter.selectedPosition = position;

                if (dialogAdapter.selectedPosition != -1) {
                    listener.onSelectItem(position);
                }

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * setDropDownGravity needs API 19, which this annotation declares.
     */
    @TargetApi(19)
    public static void showListPopUpDialog(Context mContext, ArrayList<DropDownListDataModel> listArray, View anchorView, int width, int horizontalOffSet, final ListPopUpListWindowClickListener mListener) {

        final ListPopupWindow listPopupWindow = new ListPopupWindow(mContext);

        // Rows come from the frag_order_detail layout, with each item's text placed in
        // lbl_spinner_item.
        ListAdapter listAdapter = new ListDropDownAdapter(mContext, R.layout.frag_order_detail, R.id.lbl_spinner_item, listArray);
        listPopupWindow.setAdapter(listAdapter);
        listPopupWindow.setAnchorView(anchorView);
        // Width is in pixels and is supplied by the caller; height wraps the list content.
        listPopupWindow.setWidth(width);
        listPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);

        // Aligns the popup with the end edge of the anchor view, shifted by the caller's
        // horizontal offset and 8 pixels down.
        listPopupWindow.setDropDownGravity(Gravity.END);

        listPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.colorWhite)));

        listPopupWindow.setHorizontalOffset(horizontalOffSet);
        listPopupWindow.setVerticalOffset(8);

        // Modal, so the popup takes the focus and touches outside it do not reach other views.
        listPopupWindow.setModal(true);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The listener is called before the popup is dismissed.
                mListener.onItemClicked(position);
                listPopupWindow.dismiss();

            }
        });

        listPopupWindow.show();
    }

    /**
     * method to show a dialog warning that the app is running with the demo url
     * @param mContext :context of activity
     */
    public static void showUrlDialog(Context mContext){

        final Dialog dialogSingleBtn=new Dialog(mContext,R.style.CustomDialogTheme);
        dialogSingleBtn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSingleBtn.setCanceledOnTouchOutside(false);
        dialogSingleBtn.setContentView(R.layout.dialog_with_single_button);
        // Neither the back key nor outside taps close it; only the button does.
        dialogSingleBtn.setCancelable(false);

        TextView singleBtnDialogLblTitle = (TextView) dialogSingleBtn.findViewById(R.id.singleBtnDialogLblTitle);
        TextView singleBtnDialogLblMessage = (TextView) dialogSingleBtn.findViewById(R.id.singleBtnDialogLblMessage);
        Button singleBtnDialogBtnSubmit = (Button) dialogSingleBtn.findViewById(R.id.singleBtnDialogBtnSubmit);

        singleBtnDialogLblTitle.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        singleBtnDialogLblMessage.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        singleBtnDialogBtnSubmit.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

        singleBtnDialogLblTitle.setText("Demo Url");
        singleBtnDialogLblMessage.setText("App is running with demo url please change it at the time of delivery");

        singleBtnDialogBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSingleBtn.dismiss();
            }
        });

        dialogSingleBtn.show();
    }
}
