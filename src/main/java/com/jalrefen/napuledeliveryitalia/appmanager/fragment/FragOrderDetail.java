/*
 * Shows one order's details to a store manager and lets them confirm it, mark it delivered, cancel
 * it, change its delivery time, attach a note, pick a rider, contact the customer and print a
 * receipt. On the first activity creation it binds the views and queues a single ApiClient request
 * that returns the order, the rider choices and the invoice HTML, which is loaded into a WebView
 * for system printing. The first OrderDetailModel in mOrderDetailModelArrayList is shared state
 * that click handlers and later responses read and update, so most actions rely on that request
 * having succeeded. Status changes return refreshed show/hide flags, which are written back to the
 * cached model and reapplied to the action views. A confirmation can also start a Bluetooth
 * receipt print through printerFactory.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonObjectResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.ItemDetailAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.ChangeTimeAlertDialogListener;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.ListPopUpListWindowClickListener;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.PrintEventClickListener;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DropDownListDataModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.ItemDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.OrderDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.OrderListModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.RiderListModel;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.DeviceListActivity;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.OrderReceiptPrinter;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.WoosimPrnMng;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils.Tools;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils.printerFactory;
import com.jalrefen.napuledeliveryitalia.appmanager.view.PaymentReceipt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener itself, so every widget registered in initViews is routed
 * through the single switch in onClick.
 */
public class FragOrderDetail extends Fragment implements View.OnClickListener {
    /**
     * Assigned from getActivity() during the first onActivityCreated. gettingString, the API calls
     * and their callbacks all dereference it, so none of them may run before that first load.
     */
    private Context mContext;
    private String TAG = FragOrderDetail.class.getSimpleName();
    private TextView txtOrderString, txtSubTotalString, txtDeliveryCostString, txtTotalString, txtDeliveryTimeString, txtPhoneNumberString, txtAddressString, txtPaymentTypeString, txtDiscountString, txtLoyaltyPriceString, txtPhoneNumberData;
    private TextView txtSubTotalData, txtDeliveryCostData, txtTotalData, txtDeliveryTimeData, txtAddressData, txtPaymentTypeData, txtDiscountData, txtLoyaltyPriceData, txtNotesData;
    private TextView txtUserNameData, txtUserNameString, txtOrderTypeString, txtOrderTypeData, txtCutleryString, txtCutleryData, txtRiderString, txtRiderData, txtChangeTime;
    private Button btnConfirmOrder, btnCancelOrder;
    private RecyclerView mRecyclerViewProduct;
    private LinearLayout layoutPhoneNumber, layoutAddress, layoutPaymentType, linearConfirmCancelOrder, layoutRider;
    private LinearLayout layoutUserName, layoutOrderType, paymentReceiptContainer, layoutCutlery, layoutEmail, llRiderList;

    private NpaLinearLayoutManager mLayoutManager;
    private ItemDetailAdapter mAdapter;
    /**
     * Filled from the detail response's data list. Only index 0 is ever read, as the current
     * order, by click handlers, the print path and later responses.
     */
    private ArrayList<OrderDetailModel> mOrderDetailModelArrayList = new ArrayList<>();
    private WebView webview;
    /**
     * Public and read without null checks. strOrderId goes into every API call and type is
     * compared with equalsIgnoreCase in the callbacks, so both must be assigned before
     * onActivityCreated runs. type "2" enables the notes panel, and "0" or "1" decide which reload
     * flags are written.
     */
    public String strOrderId, type, strHeaderTitle;
    /**
     * Set to true in MyWebViewClient.onPageFinished and never set back to false. The print
     * listener refuses to print until it is true.
     */
    private boolean isWebUrlLoaded = false;
    /**
     * Guards the one-time setup in onActivityCreated. When the view is requested again, the
     * fragment therefore does not rebind its widgets or repeat the detail request.
     */
    private boolean mAlreadyLoaded;
    private String strManagerId;
    private View rootView;
    /**
     * Request code for the printer picker that sendPrintData starts; onActivityResult matches it.
     */
    private static final int REQUEST_CONNECT = 100;

    private static OutputStream outputStream;
    private static BluetoothSocket btsocket;

    /**
     * Holds the printer manager built by the most recent sendPrintData call that reached a saved
     * printer.
     */
    private WoosimPrnMng mPrnMng = null;
    /**
     * Number of receipt copies still to print. Each sendPrintData call that gets as far as a saved
     * printer uses up one. It starts at 1 and is raised to 2 for one particular manager id during
     * the first load.
     */
    private int NO_OF_RECEIPT_COPIES = 1;
    /**
     * Assigned only when the detail response has at least one item. OrderReceiptPrinter builds the
     * Bluetooth receipt from it.
     */
    private OrderDetailModel orderDetailModel;
    private RelativeLayout mNoteSendBtn, rlRiderDropdownList, rlTipAmount, rlWalletAmount;
    private EditText mNoteEdt;
    private TextView mNoteTxt, txtTipAmountData, txtWalletAmountData, txtStoreName, txtRiderNotAvailable, txtRider;
    private LinearLayout mNoteView;
    /**
     * Tells onClick which view to take the note text from. It is true when there is no saved note
     * and the editable field is shown, and false when the saved note is shown read-only.
     */
    private boolean isEditTxt;
    private ImageView imgWhatsApp;
    private TextView txtEmailData;
    /**
     * Rider choices built from the detail response. Entries are appended, and the selected flag
     * marks the one picked last in showRiderList.
     */
    private ArrayList<DropDownListDataModel> mDropDownListData = new ArrayList<>();
    /**
     * Id of the rider chosen in the dropdown. It is sent with every status update and stays an
     * empty string when nobody has been picked.
     */
    private String riderId = "";


    /**
     * Inflates the layout only once per instance and returns that same view on later calls. This
     * keeps the widgets bound by initViews, and the data already shown in them, valid when the
     * view is requested again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_order_detail, container, false);
        }
        return rootView;
    }

    /**
     * Receives the printer picker result. The chosen device address is saved under
     * KEY_SELECTED_PRINTER and sendPrintData is retried; on this second pass it finds a printer
     * and prints. Any other request code, or a cancelled pick, goes to the superclass instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CONNECT &&
                resultCode == Activity.RESULT_OK) {
            try {
                String macAddress = intent.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                PreferenceConnector.writeString(mContext, "KEY_SELECTED_PRINTER", macAddress);
                sendPrintData();
            } catch (Exception e) {
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only once per instance; later calls skip straight to the toolbar setup at the end.
        if (!mAlreadyLoaded) {
            //code for the fragment behavior in the first load goes here
            mContext = getActivity();
            mAlreadyLoaded = true;
            // The manager id is read once here and reused by every API call. An empty string is
            // used when none is stored.
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");

            // The views must be bound before the detail request is queued, because its callback
            // writes straight into them.
            initViews();

            callGetOrderDetailApi();
            // The request is queued before this call, but its callback cannot run until this
            // main-thread method returns, so the WebView settings are in place before the invoice
            // HTML arrives.
            loadWebView();
            ((ActHome) mContext).setPrintEventClickListener(new PrintEventClickListener() {
                // The host activity owns the print action and calls this listener. It prints the
                // invoice page only once the WebView has reported the page finished; before that
                // it shows a wait toast.
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onPrintBtnClick() {
                    if (isWebUrlLoaded) {
                        createWebPrintJob(webview);
                    } else {
                        Toast.makeText(mContext, "Please wait...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // For the manager id matching this Constant value, two receipt copies are printed per
            // confirmation instead of one.
            if (PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "").equals(Constant.DIVINA_MANAGER_ID)) {
                NO_OF_RECEIPT_COPIES = 2;
            }
        }


        // Runs on every onActivityCreated, not only the first load, so the toolbar title is set
        // again each time the fragment returns.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(new FragOrderDetail(), gettingString(R.string.order_detail));
        }
    }

    /**
     * Prints one receipt copy while copies remain. If Tools.isBlueToothOn reports false, it
     * returns without using a copy. If no printer address is saved, it opens DeviceListActivity,
     * and onActivityResult calls back in here once a printer is picked. Otherwise the count is
     * decremented before the printer manager is created, so an attempt that throws still uses up a
     * copy. Example: starting from 2, the first call leaves 1, the second leaves 0, and any
     * further call does nothing.
     */
    public void sendPrintData() {
        if (NO_OF_RECEIPT_COPIES > 0) {
            if (!Tools.isBlueToothOn(mContext)) {
                return;
            }
            if (PreferenceConnector.readString(mContext, "KEY_SELECTED_PRINTER", "").length() == 0) {
                startActivityForResult(new Intent(mContext, DeviceListActivity.class), REQUEST_CONNECT);
            } else {
                try {
                    NO_OF_RECEIPT_COPIES--;
                    String mSelectedPrinterAddress = PreferenceConnector.readString(mContext, "KEY_SELECTED_PRINTER", "");
                    OrderReceiptPrinter receiptPrinter = new OrderReceiptPrinter(mContext, orderDetailModel, FragOrderDetail.this);
                    // printerFactory builds a manager for the saved address, with
                    // OrderReceiptPrinter as the source of the receipt content for this order.
                    mPrnMng = printerFactory
                            .createPrnMng(mContext, mSelectedPrinterAddress, receiptPrinter);
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Binds every widget from the cached rootView, applies fonts, hides the action block and the
     * rider list, and registers this fragment as the click listener. It must finish before any API
     * callback touches the views.
     */
    private void initViews() {

        mRecyclerViewProduct = rootView.findViewById(R.id.recyclerViewOrderDetail);
        txtOrderString = rootView.findViewById(R.id.txtOrderString);
        txtSubTotalString = rootView.findViewById(R.id.txtSubTotalString);
        txtSubTotalData = rootView.findViewById(R.id.txtSubTotalData);
        txtDeliveryCostString = rootView.findViewById(R.id.txtDeliveryCostString);
        txtDeliveryCostData = rootView.findViewById(R.id.txtDeliveryCostData);
        txtTotalString = rootView.findViewById(R.id.txtTotalString);
        txtTotalData = rootView.findViewById(R.id.txtTotalData);
        txtDeliveryTimeString = rootView.findViewById(R.id.txtDeliveryTimeString);
        txtDeliveryTimeData = rootView.findViewById(R.id.txtDeliveryTimeData);
        txtChangeTime = rootView.findViewById(R.id.txtChangeTime);

        txtDiscountString = rootView.findViewById(R.id.txtDiscountString);
        txtDiscountData = rootView.findViewById(R.id.txtDiscountData);
        txtLoyaltyPriceString = rootView.findViewById(R.id.txtLoyaltyPriceString);
        txtLoyaltyPriceData = rootView.findViewById(R.id.txtLoyaltyPriceData);

        txtNotesData = rootView.findViewById(R.id.txtNotesData);

        txtPhoneNumberString = rootView.findViewById(R.id.txtPhoneNumberString);
        txtPhoneNumberData = rootView.findViewById(R.id.txtPhoneNumberData);
        txtAddressString = rootView.findViewById(R.id.txtAddressString);
        txtAddressData = rootView.findViewById(R.id.txtAddressData);
        btnConfirmOrder = rootView.findViewById(R.id.btnConfirmOrder);
        btnCancelOrder = rootView.findViewById(R.id.btnCancelOrder);

        layoutPhoneNumber = rootView.findViewById(R.id.layoutPhoneNumber);
        layoutAddress = rootView.findViewById(R.id.layoutAddress);
        layoutPaymentType = rootView.findViewById(R.id.layoutPaymentType);
        txtPaymentTypeString = rootView.findViewById(R.id.txtPaymentTypeString);
        txtPaymentTypeData = rootView.findViewById(R.id.txtPaymentTypeData);

        layoutUserName = rootView.findViewById(R.id.layoutUserName);
        txtUserNameString = rootView.findViewById(R.id.txtUserNameString);
        txtUserNameData = rootView.findViewById(R.id.txtUserNameData);

        txtOrderTypeString = rootView.findViewById(R.id.txtOrderTypeString);
        txtOrderTypeData = rootView.findViewById(R.id.txtOrderTypeData);

        linearConfirmCancelOrder = rootView.findViewById(R.id.linearConfirmCancelOrder);
        layoutOrderType = rootView.findViewById(R.id.layoutOrderType);
        paymentReceiptContainer = rootView.findViewById(R.id.paymentReceiptContainer);
        webview = rootView.findViewById(R.id.webview);

        rlRiderDropdownList = rootView.findViewById(R.id.rl_rider_dropdown_list);
        txtRider = rootView.findViewById(R.id.txt_rider);
        txtRiderNotAvailable = rootView.findViewById(R.id.txt_rider_not_available);

        txtStoreName = rootView.findViewById(R.id.txtStoreName);

        llRiderList = rootView.findViewById(R.id.ll_rider_list);
        mNoteSendBtn = rootView.findViewById(R.id.mNoteSendBtn);
        mNoteEdt = rootView.findViewById(R.id.mNoteEdt);
        mNoteTxt = rootView.findViewById(R.id.mNoteTxt);

        txtTipAmountData = rootView.findViewById(R.id.txtTipAmountData);
        txtWalletAmountData = rootView.findViewById(R.id.txtWalletAmountData);
        mNoteView = rootView.findViewById(R.id.mNotesView);
        rlTipAmount = rootView.findViewById(R.id.rlTipAmount);
        rlWalletAmount = rootView.findViewById(R.id.rlWalletAmount);

        layoutCutlery = rootView.findViewById(R.id.layoutCutlery);
        txtCutleryString = rootView.findViewById(R.id.txtCutleryString);
        txtCutleryData = rootView.findViewById(R.id.txtCutleryData);
        imgWhatsApp = rootView.findViewById(R.id.imgWhatsApp);

        layoutEmail = rootView.findViewById(R.id.layoutEmail);
        txtEmailData = rootView.findViewById(R.id.txtEmailData);

        layoutRider = rootView.findViewById(R.id.layoutRider);
        txtRiderString = rootView.findViewById(R.id.txtRiderString);
        txtRiderData = rootView.findViewById(R.id.txtRiderData);

        setFonts();

        // Both stay hidden until the detail response decides which actions apply to this order.
        linearConfirmCancelOrder.setVisibility(View.GONE);
        llRiderList.setVisibility(View.GONE);
        mNoteSendBtn.setOnClickListener(this);
        txtChangeTime.setOnClickListener(this);
        btnConfirmOrder.setOnClickListener(this);
        btnCancelOrder.setOnClickListener(this);
        layoutPhoneNumber.setOnClickListener(this);
        layoutAddress.setOnClickListener(this);
        rlRiderDropdownList.setOnClickListener(this);
        imgWhatsApp.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);

        // While a finger is on the note field, the parent is asked not to intercept touches, so
        // the enclosing scroll does not take over gestures meant for the field. The request is
        // released on ACTION_UP. Returning false leaves normal text handling to the view.
        mNoteEdt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.mNoteEdt) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        // Same touch handling as above, applied to the read-only note text so it can be scrolled
        // inside its parent.
        mNoteTxt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.mNoteTxt) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks by view id. Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.txtChangeTime:
                onTimeChangeBtnClick();
                break;
            case R.id.btnConfirmOrder:
                onUpdateOrderStatusBtnClick();
                break;
            case R.id.btnCancelOrder:
                onCancelOrderStatusBtnClick();
                break;

            case R.id.layoutPhoneNumber:
                // Uses the number shown on screen, which is filled in only after the detail
                // response arrives.
                makePhoneCall(mContext, txtPhoneNumberData.getText().toString());
                break;

            case R.id.layoutEmail:
                CommonUtils.openEmail(mContext, txtEmailData.getText().toString());
                break;

            case R.id.layoutAddress:
                // Rebuilds the same location, address1 and address2 string shown in txtAddressData
                // and opens it in maps.
                OrderDetailModel model = mOrderDetailModelArrayList.get(0);
                if (model != null) {
                    openGoogleMapByAddress(model.getLocation() + " " + model.getAddress1() + " " + model.getAddress2());
                }
                break;

            case R.id.mNoteSendBtn:
                // A new note is read from the edit field and an existing one from the read-only
                // text. Empty text only produces a snackbar and sends nothing.
                if (isEditTxt) {
                    if (mNoteEdt.getText().length() != 0) {
                        sendNote(mNoteEdt.getText().toString());
                    } else {
                        CommonUtils.showSnackbarWithoutView(getResources().getString(R.string.note_cant_be_empty), mContext, 0);
                    }

                } else {
                    if (mNoteTxt.getText().length() != 0) {
                        sendNote(mNoteTxt.getText().toString());
                    } else {
                        CommonUtils.showSnackbarWithoutView(getResources().getString(R.string.note_cant_be_empty), mContext, 0);
                    }
                }
                break;

            case R.id.rl_rider_dropdown_list:
                showRiderList();
                break;

            case R.id.imgWhatsApp:
                CommonUtils.openWhatsApp(mContext, txtPhoneNumberData.getText().toString());
                break;
        }
    }

    /**
     * Posts the manager note for this order. On a YES result the send button is hidden and the
     * edit field disabled, so a note can be sent only once per screen. A non-YES result shows the
     * server message through MessageStatusCode, and responses other than 200 only dismiss the
     * loader.
     */
    private void sendNote(String note) {

        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonObjectResponse> call = ApiClient.getClient().postOrderNotesByManager(strManagerId, strOrderId, note);
            call.enqueue(new Callback<JsonObjectResponse>() {
                @Override
                public void onResponse(Call<JsonObjectResponse> call, Response<JsonObjectResponse> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200) {
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            CommonUtils.showSnackbarWithoutView(gettingString(R.string.note_sent_successful), mContext, 1);
                            mNoteSendBtn.setVisibility(View.GONE);
                            mNoteEdt.setEnabled(false);
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObjectResponse> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }

    }

    /**
     * Opens a maps search for the address through an ACTION_VIEW intent. The address is
     * URL-encoded for the query, so "Town Main St 1" becomes q=Town%20Main%20St%201; the log line
     * shows it unencoded.
     */
    private void openGoogleMapByAddress(String addr) {
        Log.e(TAG, "http://maps.google.com/maps?q=" + addr);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(addr)));
        startActivity(intent);
    }

    /**
     * Labels get the app's medium font and values the regular one. Both fonts come from the
     * MyAndroidApp instance.
     */
    private void setFonts() {
        txtOrderString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtSubTotalString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtDeliveryCostString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtDiscountString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtLoyaltyPriceString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtTotalString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtDeliveryTimeString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtChangeTime.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtPhoneNumberString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtAddressString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtPaymentTypeString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtUserNameString.setTypeface(MyAndroidApp.getInstance().getMediumFont());

        txtSubTotalData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtDeliveryCostData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtDiscountData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtLoyaltyPriceData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtTotalData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtDeliveryTimeData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtNotesData.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        txtPhoneNumberData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtAddressData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtPaymentTypeData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtUserNameData.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        btnConfirmOrder.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        btnCancelOrder.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        txtOrderTypeString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtOrderTypeData.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        txtCutleryString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtCutleryData.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        txtRiderString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtRiderData.setTypeface(MyAndroidApp.getInstance().getRegularFont());

    }

    /**
     * Resolves strings through mContext, so it is valid only after the first onActivityCreated.
     */
    private String gettingString(int strId) {
        return mContext.getResources().getString(strId);
    }

    /**
     * Creates a new vertical layout manager and a new adapter over the given item list on every
     * call, replacing whatever the RecyclerView held before.
     */
    private void setUpRecycleView(ArrayList<ItemDetailModel> arrayItems) {

        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new ItemDetailAdapter(mContext, arrayItems, false);
        mRecyclerViewProduct.setLayoutManager(mLayoutManager);
        mRecyclerViewProduct.setAdapter(mAdapter);
    }

    /**
     * Opens the change-time dialog with the order's book date, its current delivery time and the
     * slots from getIsDeliveredTimeShowArray. A blank or whitespace-only chosen time shows a
     * validation snackbar; any other time is sent together with the order's user id.
     */
    private void onTimeChangeBtnClick() {

        // the link shows before the detail has arrived (or when its request failed)
        if (!mOrderDetailModelArrayList.isEmpty()) {
            String date = mOrderDetailModelArrayList.get(0).getBookDate();
            String time = mOrderDetailModelArrayList.get(0).getDeliveryTime();
            String userId = mOrderDetailModelArrayList.get(0).getUserId();

            Log.e(TAG, "user id === " + userId);

            List<String> list = mOrderDetailModelArrayList.get(0).getIsDeliveredTimeShowArray();
            // The slot list is copied into an array for the dialog. When the list is empty, the
            // detail load has already hidden the change-time link.
            String[] timeSlots = list.toArray(new String[list.size()]);
            AppDialogHelper.showChangeTimeDialog(mContext, date, time, timeSlots, new ChangeTimeAlertDialogListener() {
                @Override
                public void onSendChangeClick(String time) {
                    Log.e(TAG, "time :: " + time);
                    if (time.trim().isEmpty()) {
                        CommonUtils.showSnackbarWithoutView(gettingString(R.string.val_error_time), mContext, 2);
                    } else {
                        callDoChangeDeliveryTimeByManagerApi(userId, strOrderId, time);
                    }

                }

                @Override
                public void onChangeTimeClick() {
                }
            });
        }
    }

    /**
     * One button serves two transitions. It posts status "2" when the order can still be
     * confirmed, and otherwise "3" when it can be delivered; confirm wins when both flags are "1".
     * These are the same flags that chose the button label during loading.
     */
    private void onUpdateOrderStatusBtnClick() {
        String strOrderStatus = "";
        OrderDetailModel model = mOrderDetailModelArrayList.get(0);
        if (model != null) {
            if (model.getIsConfirmShow().equals("1")) {
                strOrderStatus = "2";
            } else if (model.getIsDeliveredShow().equals("1")) {
                strOrderStatus = "3";
            }

            callPostOrderStatusApi(strOrderId, strOrderStatus);
        }
    }

    /**
     * Cancelling posts status "1", together with whatever rider is currently selected.
     */
    private void onCancelOrderStatusBtnClick() {
        callPostOrderStatusApi(strOrderId, "1");
    }

    /*API methods*/
    private void callGetOrderDetailApi() {

        Log.e(TAG, "strBookingId   ===== " + strOrderId);
        Log.e(TAG, "strManagerId ===== " + strManagerId);
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonArrayResponse<OrderDetailModel>> call = ApiClient.getClient().getOrderDetailApi(strManagerId, strOrderId);

            call.enqueue(new Callback<JsonArrayResponse<OrderDetailModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<OrderDetailModel>> call, Response<JsonArrayResponse<OrderDetailModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // Appended to the shared list. Because the one-time setup guards this
                            // call, the list is filled once per instance.
                            mOrderDetailModelArrayList.addAll(response.body().getData());
                            // Rider choices are built before the item check, so the dropdown
                            // reflects the response even when the order has no items.
                            addRiderDataToDropDownList(response.body().getRiderList());
                            if (mOrderDetailModelArrayList.get(0).getItemDetailModel().size() > 0) {
                                OrderDetailModel model = mOrderDetailModelArrayList.get(0);
                                orderDetailModel = model;
                                setUpRecycleView(model.getItemDetailModel());
                                // Loads the invoice HTML with no base URL. When it finishes,
                                // MyWebViewClient.onPageFinished fires and enables printing.
                                webview.loadDataWithBaseURL(null, response.body().getInvoiceHtml(), "text/html", "UTF-8", null);

                                // Prices are shown exactly as the server sends them, followed by a
                                // euro sign; no number formatting is applied.
                                txtSubTotalData.setText(model.getPrice() + " €");
                                txtDeliveryCostData.setText(model.getDeliveryPrice() + " €");
                                txtDiscountData.setText(model.getDiscountPrice() + " €");
                                txtLoyaltyPriceData.setText(model.getLoyaltyPrice() + " €");
                                txtTotalData.setText(model.getTotalPrice() + " €");
                                // Date and time are joined by a hyphen with no spaces; a later
                                // time change rewrites this label with a spaced hyphen.
                                txtDeliveryTimeData.setText(model.getBookDate() + "-" + model.getDeliveryTime());

                                txtOrderString.setText(String.format("%s: %s", gettingString(R.string.order), model.getOrderId()));

                                // Made visible first; the flag checks further down may hide it
                                // again.
                                btnConfirmOrder.setVisibility(View.VISIBLE);
                                // The notes panel appears only for type "2", for manager "14" or
                                // the demo manager, and when the status is neither "1" nor "6".
                                // With no saved note, the editable field and send button are
                                // shown. Otherwise the saved note is shown read-only, with no send
                                // button.
                                if (type.equalsIgnoreCase("2") &&
                                        (strManagerId.equalsIgnoreCase("14") ||
                                                strManagerId.equalsIgnoreCase(Constant.DEMO_MANAGER_ID)) &&
                                        !model.getOrderStatus().equalsIgnoreCase("1") && !model.getOrderStatus().equalsIgnoreCase("6")) {
                                    mNoteView.setVisibility(View.VISIBLE);

                                    if (model.getManagerOrderNotes().equalsIgnoreCase("")) {

                                        mNoteEdt.setVisibility(View.VISIBLE);
                                        mNoteSendBtn.setVisibility(View.VISIBLE);
                                        mNoteTxt.setVisibility(View.GONE);
                                        isEditTxt = true;

                                    } else {

                                        mNoteEdt.setVisibility(View.GONE);
                                        mNoteSendBtn.setVisibility(View.GONE);
                                        mNoteTxt.setVisibility(View.VISIBLE);
                                        mNoteTxt.setText(model.getManagerOrderNotes());
                                        isEditTxt = false;
                                    }
                                } else {
                                    mNoteView.setVisibility(View.GONE);
                                }

                                Log.e(TAG, "user id === " + model.getUserId());
                                Log.e(TAG, "getOrderType === " + model.getOrderType());

                                // Each contact block below is made visible only when its value is
                                // non-empty. Otherwise it keeps the visibility it already had.
                                if (!model.getFirstName().isEmpty()) {
                                    layoutUserName.setVisibility(View.VISIBLE);
                                    txtUserNameData.setText(model.getFirstName() + " " + model.getLastName());
                                }

                                if (!model.getPhone().isEmpty()) {
                                    layoutPhoneNumber.setVisibility(View.VISIBLE);
                                    txtPhoneNumberData.setText(model.getPhone());
                                    CommonUtils.setSpannableText(mContext, txtPhoneNumberData, model.getPhone());
                                }

                                // The email text set here is what the layoutEmail click passes to
                                // CommonUtils.openEmail.
                                if (!model.getUserEmail().isEmpty()) {
                                    layoutEmail.setVisibility(View.VISIBLE);
                                    txtEmailData.setText(model.getUserEmail());
                                }

                                if (!model.getPaymentType().isEmpty()) {
                                    layoutPaymentType.setVisibility(View.VISIBLE);

                                    // Only the exact, case-sensitive values "Cash" and "Card" are
                                    // replaced with localized strings; any other payment type is
                                    // shown as sent.
                                    if (model.getPaymentType().equals("Cash")) {
                                        txtPaymentTypeData.setText(mContext.getResources().getString(R.string.cash));
                                    } else if (model.getPaymentType().equals("Card")) {
                                        txtPaymentTypeData.setText(mContext.getResources().getString(R.string.card));
                                    } else {
                                        txtPaymentTypeData.setText(model.getPaymentType());
                                    }
                                    Log.e("Payment type", "------------------- " + model.getPaymentType());
                                }

                                if (!model.getOrderType().isEmpty()) {
                                    layoutOrderType.setVisibility(View.VISIBLE);
                                    // Any non-empty order type other than
                                    // Constant.ORDER_TYPE_HOME_STRING is labelled as a shop order.
                                    if (model.getOrderType().equals(Constant.ORDER_TYPE_HOME_STRING)) {
                                        txtOrderTypeData.setText(Constant.ORDER_TYPE_HOME_DATA);
                                    } else {
                                        txtOrderTypeData.setText(Constant.ORDER_TYPE_SHOP_DATA);
                                    }

                                }

                                if (!model.getLocation().isEmpty()) {
                                    layoutAddress.setVisibility(View.VISIBLE);
                                    // The location and both address lines are joined with single
                                    // spaces, matching the string onClick sends to maps.
                                    txtAddressData.setText(model.getLocation() + " " + model.getAddress1() + " " + model.getAddress2());

                                    CommonUtils.setSpannableText(mContext, txtAddressData, (model.getLocation() + " " +
                                            model.getAddress1() + " " + model.getAddress2()));
                                }

                                // With no alternative time slots, the change-time link is hidden.
                                if (model.getIsDeliveredTimeShowArray().size() < 1) {
                                    txtChangeTime.setVisibility(View.GONE);
                                }

                                // Notes made only of whitespace count as empty and stay hidden.
                                if (!model.getNotes().trim().isEmpty()) {
                                    txtNotesData.setVisibility(View.VISIBLE);
                                    txtNotesData.setText(gettingString(R.string.notes) + " : " + model.getNotes());
                                }

                                // The tip row starts hidden and appears only when the tip parses
                                // to more than zero. Locale.ENGLISH forces a dot as the decimal
                                // separator, so "3.5" is shown as 3.50 followed by the currency
                                // symbol.
                                rlTipAmount.setVisibility(View.GONE);
                                if (!model.getTipAmount().trim().isEmpty()) {
                                    if (Float.parseFloat(model.getTipAmount()) > 0) {
                                        rlTipAmount.setVisibility(View.VISIBLE);
                                        txtTipAmountData.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(model.getTipAmount()), Constant.CURRENCY_SYMBOL));
                                    }
                                }

                                // The wallet row always shows a value: the parsed amount when it
                                // is positive, and 0.00 for blank, zero or negative input.
                                if (!model.getWalletAmount().trim().isEmpty()) {
                                    if (Float.parseFloat(model.getWalletAmount()) > 0) {
                                        txtWalletAmountData.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(model.getWalletAmount()), Constant.CURRENCY_SYMBOL));
                                    } else {
                                        txtWalletAmountData.setText(String.format("0.00 %s", Constant.CURRENCY_SYMBOL));
                                    }
                                } else {
                                    txtWalletAmountData.setText(String.format("0.00 %s", Constant.CURRENCY_SYMBOL));
                                }

                                // When all three flags are "0", the whole action block, the
                                // confirm button and the change-time link are hidden. When confirm
                                // and delivered are "0" but cancel is not, only confirm and change
                                // time are hidden, and the cancel rule below decides the rest.
                                if (model.getIsConfirmShow().equals("0") && model.getIsDeliveredShow().equals("0") && model.getIsCancel().equals("0")) {
                                    linearConfirmCancelOrder.setVisibility(View.GONE);
                                    btnConfirmOrder.setVisibility(View.GONE);
                                    txtChangeTime.setVisibility(View.GONE);
                                } else if (model.getIsConfirmShow().equals("0") && model.getIsDeliveredShow().equals("0")) {
                                    btnConfirmOrder.setVisibility(View.GONE);
                                    txtChangeTime.setVisibility(View.GONE);
                                }

                                // The action block and button label follow the next allowed
                                // transition. The label is "confirm" while the order is
                                // confirmable; otherwise it is "delivering", but only when
                                // getRiderId is "0". onUpdateOrderStatusBtnClick maps the same
                                // flags to statuses "2" and "3".
                                if (model.getIsConfirmShow().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnConfirmOrder.setText(gettingString(R.string.confirm));
                                } else if (model.getIsDeliveredShow().equals("1")) {
                                    if (model.getRiderId().equalsIgnoreCase("0")) {
                                        linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                        btnConfirmOrder.setText(gettingString(R.string.status_delivering));
                                    }
                                }

                                // Cancel visibility depends only on the cancel flag, and showing
                                // the button also reveals the action block.
                                if (model.getIsCancel().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnCancelOrder.setVisibility(View.VISIBLE);
                                } else {
                                    btnCancelOrder.setVisibility(View.GONE);
                                }

                                // The store label is always set but is hidden when the name is
                                // blank.
                                txtStoreName.setText(String.format("%s: %s", gettingString(R.string.store), model.getStoreName()));
                                if (model.getStoreName().trim().isEmpty()) {
                                    txtStoreName.setVisibility(View.GONE);
                                } else {
                                    txtStoreName.setVisibility(View.VISIBLE);
                                }

                                // The cutlery row starts hidden. For a non-demo manager whose
                                // parent store id is not blank, it shows only when the answer is
                                // "Yes". Otherwise, for the second manager id constant checked, it
                                // shows either yes or no. Because of the else-if, that second
                                // manager follows the first rule whenever a parent store id
                                // exists.
                                layoutCutlery.setVisibility(View.GONE);

                                if (!strManagerId.equals(Constant.DEMO_MANAGER_ID) && !CommonUtils.getParentStoreId(mContext).trim().isEmpty()) {
                                    layoutCutlery.setVisibility(View.VISIBLE);
                                    if (model.getIsRequireCutlery().equalsIgnoreCase("Yes")) {
                                        txtCutleryData.setText(gettingString(R.string.str_yes));
                                    } else {
                                        layoutCutlery.setVisibility(View.GONE);
                                        txtCutleryData.setText(gettingString(R.string.str_no));
                                    }
                                } else if (strManagerId.equals(Constant.SOKETO_MANAGER_ID)) {
                                    layoutCutlery.setVisibility(View.VISIBLE);
                                    if (model.getIsRequireCutlery().equalsIgnoreCase("Yes")) {
                                        txtCutleryData.setText(gettingString(R.string.str_yes));
                                    } else {
                                        txtCutleryData.setText(gettingString(R.string.str_no));
                                    }
                                }

                                // The assigned rider's name appears only when the server sends a
                                // first name.
                                if (!model.getRiderFirstName().isEmpty()) {
                                    layoutRider.setVisibility(View.VISIBLE);
                                    txtRiderData.setText(String.format("%s %s", model.getRiderFirstName(), model.getRiderLastName()));
                                }

                                // The rider picker appears for orders that are not pick-up, have
                                // no rider name yet, and are in status "0" or "2".
                                if (!model.getOrderType().equalsIgnoreCase(Constant.ORDER_TYPE_PICK_UP) && model.getRiderFirstName().trim().isEmpty() && (model.getOrderStatus().equals("0") || model.getOrderStatus().equals("2"))) {
                                    llRiderList.setVisibility(View.VISIBLE);
                                    Log.e(TAG, "** llRiderList **");
                                }
                            }
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<OrderDetailModel>> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);

                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * Posts the new status with the selected rider. It then writes reload flags, updates the
     * cached order and reapplies the action-view rules using the order returned. Responses other
     * than 200 only dismiss the loader; a non-YES result shows the server message.
     */
    private void callPostOrderStatusApi(String strOrderId, final String strOrderStatus) {
        Log.e(TAG, "strBookingId       ===== " + strOrderId);
        Log.e(TAG, "strOrderStatus   ===== " + strOrderStatus);
        Log.e(TAG, "strManagerId     ===== " + strManagerId);
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonArrayResponse<OrderListModel>> call = ApiClient.getClient().postOrderStatusApi(strManagerId, strOrderId, strOrderStatus, riderId);
            call.enqueue(new Callback<JsonArrayResponse<OrderListModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<OrderListModel>> call, Response<JsonArrayResponse<OrderListModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200) {
                        System.out.println("here order satus"+strOrderStatus+"type"+type);

                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // Reload flags follow the source list: type "0" marks tab one and type
                            // "1" marks tab two. Delivering ("3") always marks tab two, and tab
                            // one as well for type "0"; cancelling ("1") marks tab two. Example:
                            // type "1" confirming with "2" sets only RELOAD_TAB_TWO.
                            if (type.equalsIgnoreCase("0") || type.equalsIgnoreCase("1")) {
                                if (type.equalsIgnoreCase("0")) {
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");
                                } else if (type.equalsIgnoreCase("1")) {
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                                }
                            }
                            if (strOrderStatus.equalsIgnoreCase("3")) { // when order status change as delivered
                                if (type.equalsIgnoreCase("0")) {
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");
                                }
                                PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                            } else if (strOrderStatus.equalsIgnoreCase("1")) {
                                PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                            }
                            // Written on every successful change, whatever the type.
                            PreferenceConnector.writeBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", true);

                            // The first returned order carries the updated show/hide flags and
                            // rider name.
                            OrderListModel model = response.body().getData().get(0);
                            if (model != null) {
                                // Copying the flags into the cached model makes the next button
                                // press choose its status from the new state. The order status
                                // field receives the status name from the list model.
                                mOrderDetailModelArrayList.get(0).setIsConfirmShow(model.getIsConfirmShow());
                                mOrderDetailModelArrayList.get(0).setIsDeliveredShow(model.getIsDeliveredShow());
                                mOrderDetailModelArrayList.get(0).setOrderStatus(model.getOrderStatusName());
                                mOrderDetailModelArrayList.get(0).setRiderFirstName(model.getRiderFirstName());
                                mOrderDetailModelArrayList.get(0).setRiderLastName(model.getRiderLastName());

                                // Both are hidden first and then reopened by the same rules as the
                                // initial load, so a stale button never stays visible.
                                linearConfirmCancelOrder.setVisibility(View.GONE);
                                llRiderList.setVisibility(View.GONE);

                                if (model.getIsDeliveredTimeShowArray().size() < 1) {
                                    txtChangeTime.setVisibility(View.GONE);
                                }

                                // Same three-flag rule as the initial load, applied to the
                                // returned order.
                                if (model.getIsConfirmShow().equals("0") && model.getIsDeliveredShow().equals("0") && model.getIsCancel().equals("0")) {
                                    linearConfirmCancelOrder.setVisibility(View.GONE);
                                    btnConfirmOrder.setVisibility(View.GONE);
                                    txtChangeTime.setVisibility(View.GONE);
                                } else if (model.getIsConfirmShow().equals("0") && model.getIsDeliveredShow().equals("0")) {
                                    btnConfirmOrder.setVisibility(View.GONE);
                                    txtChangeTime.setVisibility(View.GONE);
                                }

                                if (model.getIsConfirmShow().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnConfirmOrder.setText(gettingString(R.string.confirm));
                                    rlRiderDropdownList.setVisibility(View.VISIBLE); // show rider selection while the order can be confirmed
                                } else if (model.getIsDeliveredShow().equals("1")) {
                                    if (model.getRiderId().equalsIgnoreCase("0")) {
                                        linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                        btnConfirmOrder.setText(gettingString(R.string.status_delivering));
                                    }
                                }

                                if (model.getIsCancel().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnCancelOrder.setVisibility(View.VISIBLE);
                                } else {
                                    btnCancelOrder.setVisibility(View.GONE);
                                }

                                // A newly assigned rider becomes visible immediately, without
                                // reloading the detail.
                                if (!model.getRiderFirstName().isEmpty()) {
                                    layoutRider.setVisibility(View.VISIBLE);
                                    txtRiderData.setText(String.format("%s %s", model.getRiderFirstName(), model.getRiderLastName()));
                                }
                            }

                            // printed while the screen is still open
                            if (strOrderStatus.equals("2") && PreferenceConnector.readString(mContext, "KEY_IS_BLUETOOTH_PRINTER_ENABLED", "0").equals("1") && getActivity() != null) {
                                // Receipt printing is posted to the UI thread. It runs only after
                                // a confirmation ("2"), when KEY_IS_BLUETOOTH_PRINTER_ENABLED is
                                // "1" and getActivity() is not null.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        sendPrintData();
                                    }
                                });
                            }

                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<OrderListModel>> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * Sends the new delivery time for this order and its user. On success it writes the same
     * type-based reload flags as a status change, marks the status as modified, and rewrites the
     * delivery label locally as book date, spaced hyphen and new time, without fetching the detail
     * again.
     */
    private void callDoChangeDeliveryTimeByManagerApi(String strUserId, String strBookingId, final String strOrderTime) {
        Log.e(TAG, "strUserId        ===== " + strUserId);
        Log.e(TAG, "strBookingId       ===== " + strBookingId);
        Log.e(TAG, "strOrderTime     ===== " + strOrderTime);
        Log.e(TAG, "strManagerId     ===== " + strManagerId);
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonArrayResponse> call = ApiClient.getClient().doChangeDeliveryTimeByManager(strManagerId, strUserId, strBookingId, strOrderTime);
            call.enqueue(new Callback<JsonArrayResponse>() {
                @Override
                public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        // The response body is read only for its result and message; no data from
                        // it is used.
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            if (type.equalsIgnoreCase("0") || type.equalsIgnoreCase("1")) {
                                if (type.equalsIgnoreCase("0")) {
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");
                                } else if (type.equalsIgnoreCase("1")) {
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                                }
                            }

                            PreferenceConnector.writeBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", true);

                            CommonUtils.showSnackbarWithoutView(gettingString(R.string.delivery_time_updated), mContext, 1);

                            if (mOrderDetailModelArrayList != null) {
                                OrderDetailModel model = mOrderDetailModelArrayList.get(0);
                                txtDeliveryTimeData.setText(model.getBookDate() + " - " + strOrderTime);
                            }
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * Inflates the receipt layout without a parent, lets PaymentReceipt fill it from the model,
     * and appends it to paymentReceiptContainer. Each call adds one more receipt view to that
     * container.
     */
    private void setPaymentReceiptData(OrderDetailModel model) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        //inflate your layout and pass null as parent
        View convertView = inflater.inflate(R.layout.frag_payment_reciept, null, false);

        PaymentReceipt paymentReceipt = new PaymentReceipt();
        paymentReceipt.initLayout(mContext, convertView, model);

        paymentReceiptContainer.addView(convertView);
    }

    /**
     * Writes the bitmap as a JPEG at quality 30 into saved_images under the external storage root,
     * creating the folder as needed. The file name uses a random number from 0 to 499, for example
     * CaptureView_137.jpg. An existing file with that name is deleted first, so a repeated number
     * replaces the earlier image. Any failure is only printed.
     */
    private static void SaveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 500;
        n = generator.nextInt(n);
        String fname = "CaptureView_" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the container rather than a single receipt view, so it holds every receipt added by
     * setPaymentReceiptData.
     */
    public View getPaymentReceiptView() {

        return paymentReceiptContainer;
    }

    /**
     * Configures the invoice WebView: JavaScript, DOM storage, the app cache and automatic image
     * loading are enabled. On Lollipop and later, HTTP resources may also load inside HTTPS pages.
     * Installing MyWebViewClient is what later lets printing start.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView() {

        webview.setWebViewClient(new MyWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);

        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setDomStorageEnabled(true);

        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Only records that a page has finished loading; every other callback keeps the default
     * WebViewClient behaviour.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e(TAG, "onPageFinished url === " + url);
            isWebUrlLoaded = true;
        }
    }

    /**
     * Hands the WebView's rendered page to the system print service as a single job named after
     * the app with " Document" appended, using default attributes. The user then picks the printer
     * and options in the system dialog. It needs an attached activity to reach the print service.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        String jobName = getString(R.string.app_name) + " Document";

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * Places the call directly with ACTION_CALL. A null or blank number only shows a toast.
     * Without the CALL_PHONE permission, it requests it with code 103 and returns, and
     * onRequestPermissionsResult repeats the call once the permission is granted.
     */
    private void makePhoneCall(Context mContext, String strPhoneNumber) {

        if ((strPhoneNumber == null) || strPhoneNumber.trim().isEmpty()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
        } else {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 103);
            } else {
                Log.e(TAG, "phoneNumber ==== " + strPhoneNumber);
                mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPhoneNumber)));
            }
        }
    }

    /**
     * Retries the call with the number currently on screen, but only for request 103 and only when
     * the first result was granted. A denial does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            makePhoneCall(mContext, txtPhoneNumberData.getText().toString());
        }
    }

    /**
     * Shows the rider popup anchored to the dropdown and as wide as it. Picking an entry clears
     * the previous selection, marks the new one, shows its name and stores its id in riderId for
     * the next status post.
     */
    private void showRiderList() {
        AppDialogHelper.showListPopUpDialog(mContext, mDropDownListData, rlRiderDropdownList, rlRiderDropdownList.getWidth(), 0, new ListPopUpListWindowClickListener() {
            @Override
            public void onItemClicked(int position) {
                CommonUtils.clearLastSelection(mDropDownListData);
                DropDownListDataModel dropDownListDataModel = mDropDownListData.get(position);
                dropDownListDataModel.setSelected(true);
                txtRider.setText(dropDownListDataModel.getName());

                riderId = dropDownListDataModel.getId();
            }
        });
    }

    /**
     * Appends each rider as its id plus "name surname"; a null list adds nothing. The dropdown is
     * shown when at least one entry exists, and the no-rider text is shown otherwise.
     */
    private void addRiderDataToDropDownList(ArrayList<RiderListModel> riderList) {
        if (riderList != null) {
            for (RiderListModel model : riderList) {
                mDropDownListData.add(new DropDownListDataModel(model.getRiderId(), model.getName() + " " + model.getSurname()));
            }
        }

        if (mDropDownListData.size() > 0) {
            rlRiderDropdownList.setVisibility(View.VISIBLE);
            txtRiderNotAvailable.setVisibility(View.GONE);
        } else {
            rlRiderDropdownList.setVisibility(View.GONE);
            txtRiderNotAvailable.setVisibility(View.VISIBLE);
        }
    }
}
