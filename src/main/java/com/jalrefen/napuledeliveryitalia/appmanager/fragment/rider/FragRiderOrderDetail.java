/*
 * Shows one order's detail and lets the viewer act on it. On the first attach it reads the manager
 * and rider ids from preferences, looks up the views, fetches the order detail through Retrofit
 * and fills totals, contact rows, notes and action buttons from the first returned model. Taps go
 * through one onClick switch to the status, delivery-time, note, late-notice and contact actions.
 * Each network call shows a loader, checks the RESULT field and, on success, updates views and
 * preference flags. The invoice HTML is loaded into a WebView that backs the toolbar print action,
 * and a confirm status can also start Bluetooth receipt printing through sendPrintData and a
 * device picker. strOrderId, strUserId, strRiderId and type are public fields that the creator of
 * the fragment sets, and they are read as given.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment.rider;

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
import com.jalrefen.napuledeliveryitalia.appmanager.listners.PrintEventClickListener;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DropDownListDataModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.ItemDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.OrderDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.OrderListModel;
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
 * Implements View.OnClickListener so that a single onClick switch serves every clickable view
 * registered in initViews.
 */
public class FragRiderOrderDetail extends Fragment implements View.OnClickListener{

    /**
     * Order id sent with the detail, status, delivery-time, note and late-notice requests. It is
     * never assigned inside this class.
     */
    public String strOrderId;
    /**
     * Inflated only once and then kept, so onCreateView hands back the same view tree, with its
     * filled data, when the fragment returns from the back stack.
     */
    private View rootView;
    private TextView txtOrderString, txtSubTotalString, txtSubTotalData,txtWalletAmountData,
            txtDeliveryCostString, txtDeliveryCostData, txtTotalString, txtTotalData, txtTipAmountData,
            txtDeliveryTimeString, txtDeliveryTimeData, txtChangeTime,txtNotesData, txtEmailData,
            txtPhoneNumberString, txtPhoneNumberData, txtAddressString, txtAddressData, txtUserNameString,
            txtUserNameData,txtOrderTypeString,txtOrderTypeData, txtDiscountString, txtDiscountData;
    private TextView txtLoyaltyPriceString, txtLoyaltyPriceData;
    private TextView txtPaymentTypeString, txtPaymentTypeData;
    private RecyclerView mRecyclerViewProduct;
    private ItemDetailAdapter mAdapter;
    private NpaLinearLayoutManager mLayoutManager;
    private Context mContext;
    /**
     * Rider id sent only by callPostOrderStatusByRiderApi. callPostOrderStatusApi sends riderId,
     * read from preferences, instead.
     */
    public String strRiderId;
    private Button btnConfirmOrder, btnCancelOrder;
    /**
     * Guards the one-time setup in onActivityCreated, so a second call (for example, returning to
     * this fragment) does not look up views, refetch the order or register the print listener
     * again.
     */
    private boolean mAlreadyLoaded;
    private String strManagerId;
    private LinearLayout layoutPhoneNumber,layoutAddress,layoutPaymentType,layoutUserName,layoutOrderType,layoutEmail;
    private LinearLayout linearConfirmCancelOrder, paymentReceiptContainer;
    private WebView webview;
    /**
     * Becomes true once MyWebViewClient sees the invoice page finish loading. The toolbar print
     * handler refuses to print until then.
     */
    private boolean isWebUrlLoaded = false;
    /**
     * The first detail model, stored only when it has at least one item. It feeds
     * OrderReceiptPrinter and stays null if the detail never loaded with items.
     */
    private OrderDetailModel orderDetailModel;
    private RelativeLayout rlRiderDropdownList, rlTipAmount;
    private TextView txtRiderNotAvailable, txtRider;
    private LinearLayout llRiderList;
    private RelativeLayout btnLateDelivery, btnDelivered;
    private LinearLayout mNoteView;
    private EditText mNoteEdt;
    private TextView mNoteTxt;
    private RelativeLayout mNoteSendBtn;
    /**
     * True when no manager note was saved yet, so the editable field is shown. onClick uses it to
     * choose whether the note text comes from mNoteEdt or from mNoteTxt.
     */
    private boolean isEditTxt;
    private ImageView imgWhatsApp;
    /**
     * type is a string code from the caller. "0" and "1" choose which RELOAD_TAB flag a successful
     * change sets, and "2" is one of the conditions for showing manager notes. type must be
     * non-null, because it is read with equalsIgnoreCase.
     */
    public String strUserId,type;
    public String strHeaderTitle;
    /**
     * Receives the detail models from the API through addAll. Every reader here uses only index 0.
     */
    private ArrayList<OrderDetailModel> mOrderDetailModelArrayList = new ArrayList<OrderDetailModel>();
    private String TAG = FragRiderOrderDetail.class.getSimpleName();
    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    private  static BluetoothSocket btsocket;
    private  static OutputStream outputStream;
    /**
     * Request code for the DeviceListActivity printer picker. onActivityResult acts only on this
     * code with RESULT_OK.
     */
    private static final int REQUEST_CONNECT = 100;
    /**
     * Holds the printer manager returned by printerFactory for the latest receipt. It is replaced
     * on each print call that gets past the copy and Bluetooth checks.
     */
    private WoosimPrnMng mPrnMng =null;
    /**
     * Decremented once per printer build in sendPrintData and never raised again, except to 2
     * during setup for one manager id. So this fragment builds at most that many receipts.
     * Example: with the default 1, the first print makes it 0 and later calls do nothing.
     */
    private int NO_OF_RECEIPT_COPIES = 1; // Default Number of receipt to print per printer
    private ArrayList<DropDownListDataModel> mDropDownListData = new ArrayList<>();
    /**
     * Rider id read from preferences at setup. It is empty when the key is absent, and it is sent
     * with every callPostOrderStatusApi request.
     */
    private String riderId = "";

    public FragRiderOrderDetail() {
        // Required empty public constructor
    }

    /**
     * Inflates frag_order_detail with attachToRoot false, because the fragment manager adds the
     * view itself. Reusing rootView keeps the lookups made in initViews valid.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_order_detail, container, false);
        }

        return rootView;

    }

    /**
     * Handles the printer picker result. On REQUEST_CONNECT with RESULT_OK, the chosen device
     * address is saved under KEY_SELECTED_PRINTER and sendPrintData runs again, now taking its
     * saved-printer branch. Any other request or result goes to super a second time.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONNECT && resultCode == Activity.RESULT_OK) {
            try {
                // If the returned Intent has no extras, the NullPointerException is caught below
                // and its message is shown as a long toast.
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

                // Remember the selected printer
                PreferenceConnector.writeString(mContext,"KEY_SELECTED_PRINTER",address);
                // With an address now saved, sendPrintData skips the picker and builds the
                // printer, as long as copies remain and Bluetooth is on.
                sendPrintData();
            } catch (final Exception e) {
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data) ;
    }

    /**
     * Setup runs only the first time: context, ids, views, detail fetch, WebView settings, print
     * listener and receipt count. The toolbar title is set on every call, so it is restored when
     * the fragment is shown again.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mAlreadyLoaded) {
            // Captured once and used by every later method, including the network callbacks. It is
            // cast to ActHome throughout, so the host activity has to be an ActHome.
            mContext = getActivity();
            mAlreadyLoaded = true;
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID","");
            riderId = PreferenceConnector.readString(mContext,"KEY_RIDER_ID","");
            // initViews must come before callGetOrderDetailApi and loadWebView, because both use
            // views that it looks up from rootView.
            initViews();
            callGetOrderDetailApi();
            loadWebView();
            ((ActHome) mContext).setPrintEventClickListener(new PrintEventClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public void onPrintBtnClick() {
                    if (isWebUrlLoaded) {
                        // createWebPrintJob uses the framework print service, which needs API 21;
                        // the callback carries the same RequiresApi mark for that reason.
                        createWebPrintJob(webview);
                    }else {
                        Toast.makeText(mContext,"Please wait...",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // When the stored manager id equals Constant.DIVINA_MANAGER_ID, two receipt copies are
            // printed; any other manager id gets the default of one.
            if (PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "").equals(Constant.DIVINA_MANAGER_ID))
            {
                NO_OF_RECEIPT_COPIES = 2;
            }
        }

        // Guarded because mContext is only set inside the first-run block above.
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(this, gettingString(R.string.order_detail));
    }

    /**
     * Builds one Bluetooth receipt per call while copies remain. With Bluetooth off nothing
     * happens. With no saved printer it opens DeviceListActivity, whose result re-enters here
     * through onActivityResult. The count drops before the printer is built, so it also drops when
     * the build throws. Example: with 2 copies, two calls reach printerFactory and a third returns
     * at once.
     */
    public  void sendPrintData()
    {
        if(NO_OF_RECEIPT_COPIES>0)
        {
            if(Tools.isBlueToothOn(mContext)==true)
            {
                // Prompt to search printer
                if(PreferenceConnector.readString(mContext,"KEY_SELECTED_PRINTER","").length()==0 )
                {
                    Intent intent = new Intent(mContext, DeviceListActivity.class);
                    startActivityForResult(intent, REQUEST_CONNECT);
                }
                else{
                    try{

                        NO_OF_RECEIPT_COPIES--;
                        String address = PreferenceConnector.readString(mContext,"KEY_SELECTED_PRINTER","");
                        // orderDetailModel is null until callGetOrderDetailApi has loaded a detail
                        // with items. The fragment itself is also passed to the printer.
                        OrderReceiptPrinter _printer = new OrderReceiptPrinter(mContext,orderDetailModel,this);
                        mPrnMng = printerFactory.createPrnMng(mContext,address, _printer);
                    }
                    catch (final Exception e) {
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
    }

    /**
     * Looks up every view from rootView, applies fonts, hides the confirm/cancel bar and rider
     * list, and sends clicks to onClick. setFonts has to run after the lookups, because it uses
     * the fields they fill.
     */
    private void initViews() {
        mRecyclerViewProduct = (RecyclerView) rootView.findViewById(R.id.recyclerViewOrderDetail);
        txtOrderString = (TextView) rootView.findViewById(R.id.txtOrderString);
        txtSubTotalString = (TextView) rootView.findViewById(R.id.txtSubTotalString);
        txtSubTotalData = (TextView) rootView.findViewById(R.id.txtSubTotalData);
        txtDeliveryCostString = (TextView) rootView.findViewById(R.id.txtDeliveryCostString);
        txtDeliveryCostData = (TextView) rootView.findViewById(R.id.txtDeliveryCostData);
        txtTotalString = (TextView) rootView.findViewById(R.id.txtTotalString);
        txtTotalData = (TextView) rootView.findViewById(R.id.txtTotalData);
        txtDeliveryTimeString = (TextView) rootView.findViewById(R.id.txtDeliveryTimeString);
        txtDeliveryTimeData = (TextView) rootView.findViewById(R.id.txtDeliveryTimeData);
        txtChangeTime = (TextView) rootView.findViewById(R.id.txtChangeTime);
        txtDiscountString = (TextView) rootView.findViewById(R.id.txtDiscountString);
        txtDiscountData = (TextView) rootView.findViewById(R.id.txtDiscountData);
        txtLoyaltyPriceString = (TextView) rootView.findViewById(R.id.txtLoyaltyPriceString);
        txtLoyaltyPriceData = (TextView) rootView.findViewById(R.id.txtLoyaltyPriceData);
        txtNotesData = (TextView) rootView.findViewById(R.id.txtNotesData);
        txtPhoneNumberString = (TextView) rootView.findViewById(R.id.txtPhoneNumberString);
        txtPhoneNumberData = (TextView) rootView.findViewById(R.id.txtPhoneNumberData);
        txtAddressString = (TextView) rootView.findViewById(R.id.txtAddressString);
        txtAddressData = (TextView) rootView.findViewById(R.id.txtAddressData);
        btnConfirmOrder = (Button) rootView.findViewById(R.id.btnConfirmOrder);
        btnCancelOrder = (Button) rootView.findViewById(R.id.btnCancelOrder);
        layoutPhoneNumber = (LinearLayout) rootView.findViewById(R.id.layoutPhoneNumber);
        layoutAddress = (LinearLayout) rootView.findViewById(R.id.layoutAddress);
        layoutPaymentType = (LinearLayout) rootView.findViewById(R.id.layoutPaymentType);
        txtPaymentTypeString = (TextView) rootView.findViewById(R.id.txtPaymentTypeString);
        txtPaymentTypeData = (TextView) rootView.findViewById(R.id.txtPaymentTypeData);
        layoutUserName = (LinearLayout) rootView.findViewById(R.id.layoutUserName);
        txtUserNameString = (TextView) rootView.findViewById(R.id.txtUserNameString);
        txtUserNameData = (TextView) rootView.findViewById(R.id.txtUserNameData);
        txtOrderTypeString = (TextView) rootView.findViewById(R.id.txtOrderTypeString);
        txtOrderTypeData = (TextView) rootView.findViewById(R.id.txtOrderTypeData);
        linearConfirmCancelOrder = (LinearLayout) rootView.findViewById(R.id.linearConfirmCancelOrder);
        layoutOrderType = (LinearLayout) rootView.findViewById(R.id.layoutOrderType);
        paymentReceiptContainer = (LinearLayout) rootView.findViewById(R.id.paymentReceiptContainer);
        webview = (WebView) rootView.findViewById(R.id.webview);
        rlRiderDropdownList = (RelativeLayout) rootView.findViewById(R.id.rl_rider_dropdown_list);
        txtRider = (TextView) rootView.findViewById(R.id.txt_rider);
        txtRiderNotAvailable = (TextView) rootView.findViewById(R.id.txt_rider_not_available);
        llRiderList = (LinearLayout) rootView.findViewById(R.id.ll_rider_list);
        btnLateDelivery = (RelativeLayout) rootView.findViewById(R.id.orders_btnLateDelivery);
        btnDelivered = (RelativeLayout) rootView.findViewById(R.id.orders_btnDelivered);
        mNoteSendBtn = (RelativeLayout) rootView.findViewById(R.id.mNoteSendBtn);
        mNoteEdt = (EditText)rootView.findViewById(R.id.mNoteEdt);
        mNoteTxt = (TextView)rootView.findViewById(R.id.mNoteTxt);
        txtTipAmountData = (TextView) rootView.findViewById(R.id.txtTipAmountData);
        txtWalletAmountData = (TextView) rootView.findViewById(R.id.txtWalletAmountData);
        mNoteView = (LinearLayout)rootView.findViewById(R.id.mNotesView);
        rlTipAmount = (RelativeLayout) rootView.findViewById(R.id.rlTipAmount);
        imgWhatsApp = (ImageView)rootView.findViewById(R.id.imgWhatsApp);
        layoutEmail = (LinearLayout) rootView.findViewById(R.id.layoutEmail);
        txtEmailData = (TextView) rootView.findViewById(R.id.txtEmailData);

        setFonts();
        // Stays hidden until a detail or status response sets a confirm, delivered or cancel flag
        // to "1".
        linearConfirmCancelOrder.setVisibility(View.GONE);
        txtChangeTime.setOnClickListener(this);
        btnConfirmOrder.setOnClickListener(this);
        btnCancelOrder.setOnClickListener(this);
        layoutPhoneNumber.setOnClickListener(this);
        layoutAddress.setOnClickListener(this);
        rlRiderDropdownList.setOnClickListener(this);
        btnLateDelivery.setOnClickListener(this);
        btnDelivered.setOnClickListener(this);
        mNoteSendBtn.setOnClickListener(this);
        imgWhatsApp.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
        llRiderList.setVisibility(View.GONE);
        // Lets the note field scroll its own text inside a scrolling parent. On touch, the parent
        // is told not to intercept; on finger up, it may intercept again. Returning false leaves
        // the EditText's normal handling of the event in place.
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
        // Same scroll handling for the read-only note text shown when a manager note already
        // exists.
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

    /**
     * Dispatches on the view id. Every id handled here was given this listener in initViews.
     */
    @Override
    public void onClick(final View view) {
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
                // Uses the shown phone text. Before the detail loads it is empty, and
                // makePhoneCall then shows an invalid-number toast.
                makePhoneCall(mContext, txtPhoneNumberData.getText().toString());
                break;

            case R.id.layoutAddress:
                // Builds the same location, address1 and address2 string shown in txtAddressData.
                // The address row only becomes visible after a load with a non-empty location.
                OrderDetailModel model = mOrderDetailModelArrayList.get(0);
                if (model != null) {
                    openGoogleMapByAddress(model.getLocation() + " " + model.getAddress1() + " " + model.getAddress2());
                }
                break;

            case R.id.orders_btnLateDelivery:
                // strUserId is the public field set by the creator, not the user id from the
                // detail model.
                callSendDeliveryLateNotificationApi(strUserId, strOrderId);
                break;

            case R.id.orders_btnDelivered:
                // Sends the status code "7" through the rider endpoint with strRiderId; on
                // success, that call reloads the rider list and closes this screen.
                callPostOrderStatusByRiderApi(strOrderId,"7");
                break;
            case R.id.mNoteSendBtn:
                // Sends the editable field's text when no note was saved, and the read-only text
                // otherwise. An empty note shows a snackbar instead of calling sendNote.
                if (isEditTxt)
                {
                    if(mNoteEdt.getText().length()!=0)
                        sendNote(mNoteEdt.getText().toString());
                    else
                        CommonUtils.showSnackbarWithoutView(getResources().getString(R.string.note_cant_be_empty), mContext, 0);
                }else {
                    if(mNoteTxt.getText().length()!=0)
                        sendNote(mNoteTxt.getText().toString());
                    else
                        CommonUtils.showSnackbarWithoutView(getResources().getString(R.string.note_cant_be_empty), mContext, 0);
                }

                break;
            case R.id.imgWhatsApp:
                CommonUtils.openWhatsApp(mContext, txtPhoneNumberData.getText().toString());
                break;
            case R.id.layoutEmail:
                CommonUtils.openEmail(mContext, txtEmailData.getText().toString());
                break;
        }
    }

    /**
     * Opens a map directions view toward the given coordinates through an ACTION_VIEW intent.
     */
    private void openGoogleMapByLatLng(String lat, String lng) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?&daddr=" + lat + "," + lng));
        startActivity(intent);
    }

    /**
     * Opens a map search for a free-text address. Uri.encode escapes spaces and reserved
     * characters so the whole address stays one query value; for example, "Via Roma 1" becomes
     * Via%20Roma%201.
     */
    private void openGoogleMapByAddress(String address) {
        Log.e(TAG, "http://maps.google.com/maps?q=" + address);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(address)));
        startActivity(intent);
    }

    /**
     * Label views get the app's medium font and value views the regular one, both taken from the
     * MyAndroidApp singleton.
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
    }

    /**
     * Resolves through mContext, so it only works once onActivityCreated has set it; the network
     * callbacks rely on this too.
     */
    private String gettingString(final int r_string) {
        return mContext.getResources().getString(r_string);
    }

    /**
     * Creates a new vertical, non-reversed layout manager and adapter on each call. The false
     * passed to ItemDetailAdapter is that adapter's own flag.
     */
    private void setUpRecycleView(ArrayList<ItemDetailModel> product) {
        mLayoutManager = new NpaLinearLayoutManager(mContext, NpaLinearLayoutManager.VERTICAL, false);
        mAdapter = new ItemDetailAdapter(mContext, product, false);
        mRecyclerViewProduct.setLayoutManager(mLayoutManager);
        mRecyclerViewProduct.setAdapter(mAdapter);
    }

    private void onTimeChangeBtnClick() {
        // the link shows before the detail has arrived (or when its request failed)
        if (!mOrderDetailModelArrayList.isEmpty()) {
            // Book date, current time, user id and allowed times all come from the first detail
            // model, which the guard above ensures exists.
            final String bookDate = mOrderDetailModelArrayList.get(0).getBookDate();
            final String deliveryTime = mOrderDetailModelArrayList.get(0).getDeliveryTime();
            final String userId = mOrderDetailModelArrayList.get(0).getUserId();
            Log.e(TAG, "user id === " + userId);
            List<String> timeList = mOrderDetailModelArrayList.get(0).getIsDeliveredTimeShowArray();
            // The dialog takes an array, so the list of allowed delivery times is copied into one
            // of the same size.
            String[] timeArr = timeList.toArray(new String[timeList.size()]);

            AppDialogHelper.showChangeTimeDialog(mContext, bookDate, deliveryTime, timeArr, new ChangeTimeAlertDialogListener() {
                @Override
                public void onChangeTimeClick() {

                }

                @Override
                public void onSendChangeClick(String time) {
                    Log.e(TAG, "time :: " + time);
                    // A blank choice shows the validation snackbar. Any other time is sent with
                    // the model's user id and this order id.
                    if (time.trim().isEmpty()) {
                        CommonUtils.showSnackbarWithoutView(gettingString(R.string.val_error_time), mContext, 2);
                    } else {
                        callDoChangeDeliveryTimeByManagerApi(userId, strOrderId, time);
                    }
                }
            });

        }
    }

    /**
     * Picks the next status from the first model's flags. isConfirmShow "1" sends "2"; otherwise
     * isDeliveredShow "1" sends "3"; otherwise an empty status is sent. After a load, the confirm
     * button is visible only when one of the first two flags is "1".
     */
    private void onUpdateOrderStatusBtnClick() {
        final OrderDetailModel model = mOrderDetailModelArrayList.get(0);
        if (model != null) {
            String strOrderStatus = "";
            if (model.getIsConfirmShow().equals("1"))
                strOrderStatus = "2";
            else if (model.getIsDeliveredShow().equals("1"))
                strOrderStatus = "3";
            else
                strOrderStatus = "";

            // Status "2" is also what starts receipt printing in callPostOrderStatusApi, when the
            // Bluetooth printer preference is "1".
            callPostOrderStatusApi(strOrderId, strOrderStatus);
        }

    }

    /**
     * Posts status "1" through the same call; on success, that also sets RELOAD_TAB_TWO.
     */
    private void onCancelOrderStatusBtnClick() {
        callPostOrderStatusApi(strOrderId, "1");
    }

    /**
     * Fetches the detail asynchronously and fills the screen from the first model, but only when
     * that model has at least one item. A non-yes RESULT is turned into a message by
     * MessageStatusCode, and a transport failure shows a generic snackbar. With no network, no
     * request is made and a no-network snackbar appears.
     */
    private void callGetOrderDetailApi()
    {
        Log.e(TAG, "strBookingId   ===== " + strOrderId);
        Log.e(TAG, "strManagerId ===== " + strManagerId);

        if (CommonUtils.isConnectingToInternet(mContext))
        {
            CommonUtils.showLoader(mContext);
            Call<JsonArrayResponse<OrderDetailModel>> myCall = ApiClient.getClient().
                    getOrderDetailApi(strManagerId, strOrderId);

            myCall.enqueue(new Callback<JsonArrayResponse<OrderDetailModel>>() {
                @Override
                public void onResponse(final Call<JsonArrayResponse<OrderDetailModel>> call, final Response<JsonArrayResponse<OrderDetailModel>> response) {
                    CommonUtils.dismissLoader();

                    // Non-200 responses and an empty body end silently once the loader is
                    // dismissed.
                    if (response.code() == 200) {
                        if (response.body() == null) {
                            return;
                        }
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // Appended rather than replaced; every later method reads index 0.
                            mOrderDetailModelArrayList.addAll(response.body().getData());
                            if (mOrderDetailModelArrayList.get(0).getItemDetailModel().size() > 0) {
                                final OrderDetailModel model = mOrderDetailModelArrayList.get(0);
                                // Kept for sendPrintData, which builds the Bluetooth receipt from
                                // it.
                                orderDetailModel = model;

                                setUpRecycleView(model.getItemDetailModel());

                                // Loads the invoice HTML with no base URL. When it finishes,
                                // MyWebViewClient marks it ready for the toolbar print.
                                webview.loadDataWithBaseURL(null, response.body().getInvoiceHtml(), "text/html", "UTF-8", null);

                                // Amounts are the server's strings followed by a euro sign; they
                                // are not parsed or reformatted, unlike the tip and wallet below.
                                txtSubTotalData.setText(model.getPrice() + " €");
                                txtDeliveryCostData.setText(model.getDeliveryPrice() + " €");
                                txtDiscountData.setText(model.getDiscountPrice() + " €");
                                txtLoyaltyPriceData.setText(model.getLoyaltyPrice() + " €");
                                txtTotalData.setText(model.getTotalPrice() + " €");
                                // Joins book date and delivery time with "-". A later time change
                                // rewrites this text with " - " as the separator.
                                txtDeliveryTimeData.setText(model.getBookDate() + "-" + model.getDeliveryTime());
                                txtOrderString.setText(String.format("%s: %s", gettingString(R.string.order), model.getOrderId()));
                                // Shown here, then hidden again further down when neither the
                                // confirm flag nor the delivered flag is "1".
                                btnConfirmOrder.setVisibility(View.VISIBLE);
                                Log.e(TAG, "user id === " + model.getUserId());

                                // Manager notes only for some managers and open orders
                                if(type.equalsIgnoreCase("2") && (strManagerId.equalsIgnoreCase("14")||strManagerId.equalsIgnoreCase(Constant.DEMO_MANAGER_ID)) &&
                                        !model.getOrderStatus().equalsIgnoreCase("1") && !model.getOrderStatus().equalsIgnoreCase("6")){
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
                                }else{
                                    mNoteView.setVisibility(View.GONE);
                                }

                                // user name
                                if (!model.getFirstName().isEmpty()) {
                                    layoutUserName.setVisibility(View.VISIBLE);
                                    txtUserNameData.setText(model.getFirstName() + " " + model.getLastName());
                                }

                                // phone number
                                if (!model.getPhone().isEmpty()) {
                                    layoutPhoneNumber.setVisibility(View.VISIBLE);
                                    txtPhoneNumberData.setText(model.getPhone());

                                    // After the plain text is set, the same phone string is also
                                    // passed to CommonUtils.setSpannableText for this view.
                                    CommonUtils.setSpannableText(mContext, txtPhoneNumberData, model.getPhone());
                                }

                                // Email
                                if (!model.getUserEmail().isEmpty()) {
                                    layoutEmail.setVisibility(View.VISIBLE);
                                    txtEmailData.setText(model.getUserEmail());
                                }

                                // payment type
                                if (!model.getPaymentType().isEmpty()) {
                                    layoutPaymentType.setVisibility(View.VISIBLE);
                                    // Only the exact values "Cash" and "Card" map to localized
                                    // strings; any other payment type is shown as received.
                                    if (model.getPaymentType().equals("Cash"))
                                        txtPaymentTypeData.setText(mContext.getResources().getString(R.string.cash));
                                    else if (model.getPaymentType().equals("Card"))
                                        txtPaymentTypeData.setText(mContext.getResources().getString(R.string.card));
                                    else
                                        txtPaymentTypeData.setText(model.getPaymentType());

                                    Log.e("Payment type", "------------------- " + model.getPaymentType());
                                }

                                // order type
                                if (!model.getOrderType().isEmpty()) {
                                    layoutOrderType.setVisibility(View.VISIBLE);
                                    // Any order type other than the home string is shown with the
                                    // shop label, including unknown values.
                                    if (model.getOrderType().equals(Constant.ORDER_TYPE_HOME_STRING))
                                        txtOrderTypeData.setText(Constant.ORDER_TYPE_HOME_DATA);
                                    else
                                        txtOrderTypeData.setText(Constant.ORDER_TYPE_SHOP_DATA);
                                }

                                // address
                                if (!model.getLocation().isEmpty()) {
                                    layoutAddress.setVisibility(View.VISIBLE);
                                    txtAddressData.setText(model.getLocation() + " " + model.getAddress1() + " " + model.getAddress2());

                                    CommonUtils.setSpannableText(mContext, txtAddressData, model.getLocation() + " " + model.getAddress1() + " " + model.getAddress2());
                                }

                                // With no allowed delivery times there is nothing to choose, so
                                // the change-time link is hidden.
                                if (model.getIsDeliveredTimeShowArray().size() < 1)
                                    txtChangeTime.setVisibility(View.GONE);

                                // notes
                                if (!model.getNotes().trim().isEmpty()) {
                                    txtNotesData.setVisibility(View.VISIBLE);
                                    txtNotesData.setText(gettingString(R.string.notes) + " : " + model.getNotes());
                                }

                                // The tip row is hidden first, so a blank or zero tip stays
                                // hidden.
                                rlTipAmount.setVisibility(View.GONE);
                                // A positive tip is shown to two decimals using Locale.ENGLISH, so
                                // the separator is always a dot. Example: "3.5" shows as "3.50"
                                // plus the currency symbol. A non-numeric tip makes
                                // Float.parseFloat throw NumberFormatException here.
                                if (!model.getTipAmount().trim().isEmpty() && Float.parseFloat(model.getTipAmount()) > 0) {
                                    rlTipAmount.setVisibility(View.VISIBLE);
                                    txtTipAmountData.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(model.getTipAmount()), Constant.CURRENCY_SYMBOL));
                                }

                                // Shows the wallet amount to two decimals when it is positive. A
                                // blank, zero or negative value shows a fixed "0.00" with the
                                // symbol.
                                if (!model.getWalletAmount().trim().isEmpty() && Float.parseFloat(model.getWalletAmount()) > 0) {
                                    txtWalletAmountData.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(model.getWalletAmount()), Constant.CURRENCY_SYMBOL));
                                }else
                                {
                                    txtWalletAmountData.setText(String.format("0.00 %s", Constant.CURRENCY_SYMBOL));
                                }

                                // Visibility is settled in three passes that can override each
                                // other: all-zero flags hide the action area, the rider list and
                                // the time link; the confirm or delivered flag then sets the label
                                // and shows the bar; isCancel then decides the cancel button.
                                // Example: confirm "0", delivered "1" and cancel "0" give the
                                // delivering label and no cancel button.
                                if (model.getIsConfirmShow().equals("0") && model.getIsDeliveredShow().equals("0") && model.getIsCancel().equals("0")) {
                                    linearConfirmCancelOrder.setVisibility(View.GONE);
                                    btnConfirmOrder.setVisibility(View.GONE);
                                    txtChangeTime.setVisibility(View.GONE);
                                    llRiderList.setVisibility(View.GONE);
                                } else if (model.getIsConfirmShow().equals("0") && model.getIsDeliveredShow().equals("0")) {
                                    btnConfirmOrder.setVisibility(View.GONE);
                                    txtChangeTime.setVisibility(View.GONE);
                                }

                                if (model.getIsConfirmShow().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnConfirmOrder.setText(gettingString(R.string.confirm));
                                } else if (model.getIsDeliveredShow().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnConfirmOrder.setText(gettingString(R.string.status_delivering));
                                } else if (model.getIsConfirmShow().equals("0") && model.getIsDeliveredShow().equals("0")) {
                                    btnConfirmOrder.setVisibility(View.GONE);
                                }

                                if (model.getIsCancel().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnCancelOrder.setVisibility(View.VISIBLE);
                                } else
                                    btnCancelOrder.setVisibility(View.GONE);

                                // The late-delivery and delivered buttons show only when the order
                                // status is "3"; for every other status both are hidden.
                                if(model.getOrderStatus().equalsIgnoreCase("3")) {
                                    btnLateDelivery.setVisibility(View.VISIBLE);
                                    btnDelivered.setVisibility(View.VISIBLE);
                                }
                                else {
                                    btnLateDelivery.setVisibility(View.GONE);
                                    btnDelivered.setVisibility(View.GONE);
                                }
                            }
                        } else
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }

                // On a network or parse failure the loader is dismissed and a generic error is
                // shown; the detail fields keep their layout defaults.
                @Override
                public void onFailure(Call<JsonArrayResponse<OrderDetailModel>> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
    }


    /**
     * Posts a status through the rider endpoint with riderId from preferences. On success it sets
     * reload flags, copies the new flags into the first detail model and redoes button visibility
     * from the returned list model. Status "2", with the Bluetooth printer preference set to "1",
     * also starts receipt printing.
     */
    private void callPostOrderStatusApi(final String strBookingId, final String strOrderStatus) {
        Log.e(TAG, "strBookingId       ===== " + strBookingId);
        Log.e(TAG, "strOrderStatus   ===== " + strOrderStatus);
        Log.e(TAG, "strManagerId     ===== " + strManagerId);

        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonArrayResponse<OrderListModel>> myCall = ApiClient.getClient().
                    postOrderStatusByRider(strManagerId, strBookingId, strOrderStatus,riderId);

            myCall.enqueue(new Callback<JsonArrayResponse<OrderListModel>>() {
                @Override
                public void onResponse(final Call<JsonArrayResponse<OrderListModel>> call, final Response<JsonArrayResponse<OrderListModel>> response) {
                    CommonUtils.dismissLoader();

                    if (response.code() == 200) {
                        if (response.body() == null) {
                            return;
                        }

                        System.out.println("here order satus"+strOrderStatus+"type"+type);
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // reload all listing
                            if (type.equalsIgnoreCase("0") ||  type.equalsIgnoreCase("1")) {
                                if (type.equalsIgnoreCase("0"))
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");
                                else if (type.equalsIgnoreCase("1"))
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                            }

                            // Extra flags by status: "3" always marks tab two, and also tab one
                            // for type "0"; "1" marks tab two. Example: type "1" with status "3"
                            // sets only RELOAD_TAB_TWO, once from each block.
                            if (strOrderStatus.equalsIgnoreCase("3")) {
                                if (type.equalsIgnoreCase("0"))
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");
                                PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                            }else if(strOrderStatus.equalsIgnoreCase("1")){
                                PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                            }
                            // Set after every successful status post, together with the tab flags
                            // above.
                            PreferenceConnector.writeBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", true);

                            // Only the first returned list model is used to refresh the flags and
                            // the buttons.
                            final OrderListModel model = response.body().getData().get(0);
                            if (model != null) {
                                mOrderDetailModelArrayList.get(0).setIsConfirmShow(model.getIsConfirmShow());
                                mOrderDetailModelArrayList.get(0).setIsDeliveredShow(model.getIsDeliveredShow());
                                // The stored order status is taken from the list model's status
                                // name field.
                                mOrderDetailModelArrayList.get(0).setOrderStatus(model.getOrderStatusName());

                                // Applies the same visibility rules as the detail load, but driven
                                // by the returned list model instead of the detail model.
                                if (model.getIsDeliveredTimeShowArray().size() < 1)
                                    txtChangeTime.setVisibility(View.GONE);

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
                                } else if (model.getIsDeliveredShow().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnConfirmOrder.setText(gettingString(R.string.status_delivering));
                                }

                                if (model.getIsCancel().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnCancelOrder.setVisibility(View.VISIBLE);
                                } else
                                    btnCancelOrder.setVisibility(View.GONE);
                            }

                            // Check configuration of printer
                            if(strOrderStatus.equals("2") &&
                                    PreferenceConnector.readString(mContext,"KEY_IS_BLUETOOTH_PRINTER_ENABLED","0").equals("1") &&
                                    getActivity() != null)
                            {
                                // The print is posted to the UI thread, only while the fragment
                                // is still attached (the user may have left the screen).
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // sendPrintData then applies the copy count, the Bluetooth
                                        // check and the choice between the saved printer and the
                                        // picker.
                                        sendPrintData();
                                    }
                                });
                            }

                        } else
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<OrderListModel>> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
    }

    /**
     * Sends the new delivery time for the given user and order. On success it sets the list reload
     * flags as a status change does, marks the order as modified, and shows a success snackbar.
     */
    private void callDoChangeDeliveryTimeByManagerApi(final String strUserId, final String strBookingId, final String strOrderTime) {
        Log.e(TAG, "strUserId        ===== " + strUserId);
        Log.e(TAG, "strBookingId       ===== " + strBookingId);
        Log.e(TAG, "strOrderTime     ===== " + strOrderTime);
        Log.e(TAG, "strManagerId     ===== " + strManagerId);

        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonArrayResponse> myCall = ApiClient.getClient().
                    doChangeDeliveryTimeByManager(strManagerId, strUserId, strBookingId, strOrderTime);

            myCall.enqueue(new Callback<JsonArrayResponse>() {
                @Override
                public void onResponse(final Call<JsonArrayResponse> call, final Response<JsonArrayResponse> response) {
                    CommonUtils.dismissLoader();

                    if (response.code() == 200) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body() == null) {
                            return;
                        }

                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {

                            // reload all listing
                            if (type.equalsIgnoreCase("0") ||  type.equalsIgnoreCase("1")) {
                                if (type.equalsIgnoreCase("0"))
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");
                                else if (type.equalsIgnoreCase("1"))
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                            }
                            PreferenceConnector.writeBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", true);
                            CommonUtils.showSnackbarWithoutView(gettingString(R.string.delivery_time_updated), mContext, 1);
                            // The list is created at declaration and never reassigned, so this
                            // check always passes. Index 0 exists because the change dialog only
                            // opens when the list is non-empty.
                            if (mOrderDetailModelArrayList != null) {
                                final OrderDetailModel model = mOrderDetailModelArrayList.get(0);
                                // Rewrites the time text as the book date, " - ", then the chosen
                                // time. For example, book date D and time T show as "D - T".
                                txtDeliveryTimeData.setText(model.getBookDate() + " - " + strOrderTime);
                            }
                        } else
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
    }

    /**
     * Inflates the receipt layout without a parent, lets PaymentReceipt fill it from the model,
     * and appends it to paymentReceiptContainer. Each call adds another receipt view.
     */
    private void setPaymentReceiptData(OrderDetailModel model) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.frag_payment_reciept, null, false);
        PaymentReceipt details = new PaymentReceipt();
        details.initLayout(mContext, v, model);
        paymentReceiptContainer.addView(v);
    }

    /**
     * Writes the bitmap as a JPEG at quality 30 to a saved_images folder under external storage.
     * The name uses a random number from 0 to 499, so names can repeat, and an existing file with
     * that name is deleted first. Any error is only printed.
     */
    private static void SaveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 500;
        n = generator.nextInt(n);
        String fname = "CaptureView_"+ n +".jpg";
        File file = new File (myDir, fname);
        if (file.exists ()) file.delete ();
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
     * Exposes the receipt container to callers; receipts are added to it only by
     * setPaymentReceiptData.
     */
    public View getPaymentReceiptView() {
        return paymentReceiptContainer;
    }

    /**
     * Configures the invoice WebView: JavaScript, DOM storage and app cache on, overview mode, and
     * automatic image loading. From API 21, mixed HTTP and HTTPS content is always allowed.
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
     * Hands the WebView's print adapter to the system print service with default attributes. The
     * job name is the app name followed by " Document".
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createWebPrintJob(WebView webView) {
         PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
         String jobName = getString(R.string.app_name) + " Document";
         PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
         printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Only records that the page has finished loading; it does not change how pages load.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e(TAG, "onPageFinished url === " + url);
            // Written from the WebView callback and read by the toolbar print handler registered
            // in onActivityCreated.
            isWebUrlLoaded = true;
        }
    }

    /**
     * Dials directly with ACTION_CALL when CALL_PHONE is granted. Otherwise it requests the
     * permission with code 103, and onRequestPermissionsResult retries with the current phone
     * text. A null or blank number only shows a toast.
     */
    private void makePhoneCall(Context context, String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.trim().isEmpty()) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CALL_PHONE},
                        103);
            } else {
                Log.e(TAG, "phoneNumber ==== " + phoneNumber);

                Intent mCallIntent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phoneNumber));
                context.startActivity(mCallIntent);
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant for request 103, the call is repeated with the phone text shown now; a denial
        // or an empty result does nothing.
        if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makePhoneCall(mContext, txtPhoneNumberData.getText().toString());
            }
        }
    }

    /***********  Following code is used for sending late delivery notification to user   ************/
    private void callSendDeliveryLateNotificationApi(final String strUserId, final String strBookingId) {

        Log.e(TAG, "user_id  ===== " + strUserId);

            // Shows the loader and sends the late notice for this user and order; a yes RESULT
            // shows a success snackbar.
            CommonUtils.showLoader(mContext);
            Call<JsonObjectResponse> myCall = ApiClient.getClient().sendDeliveryLateNotification(strManagerId, strUserId, strBookingId);

            myCall.enqueue(new Callback<JsonObjectResponse>() {
                @Override
                public void onResponse(final Call<JsonObjectResponse> call, final Response<JsonObjectResponse> response) {
                    CommonUtils.dismissLoader();

                    if (response.code() == 200) {
                        if (response.body() == null) {
                            return;
                        }
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));

                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.notification_sent_successful), mContext, 1);

                        } else
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }

                @Override
                public void onFailure(Call<JsonObjectResponse> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.default_error), mContext, 1);
                }
            });

    }

    /**
     * Posts a status with strRiderId. On success it asks the rider list singleton to reload, when
     * one exists, and then leaves this screen through the host's back press.
     */
    private void callPostOrderStatusByRiderApi(final String strBookingId, final String strOrderStatus) {
        Log.e(TAG, "strOrderStatus   ===== " + strOrderStatus);

        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonArrayResponse<OrderListModel>> myCall = ApiClient.getClient().
                    postOrderStatusByRider(strManagerId, strBookingId, strOrderStatus,strRiderId);

            myCall.enqueue(new Callback<JsonArrayResponse<OrderListModel>>() {
                @Override
                public void onResponse(final Call<JsonArrayResponse<OrderListModel>> call, final Response<JsonArrayResponse<OrderListModel>> response) {
                    CommonUtils.dismissLoader();

                    if (response.code() == 200) {
                        if (response.body() == null) {
                            return;
                        }

                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {

                            // reload data of listing
                            if (FragRiderOrderListTabDetail.getInstance() != null)
                                FragRiderOrderListTabDetail.getInstance().reloadData();

                            ((ActHome) mContext).onBackPressed();

                        } else
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<OrderListModel>> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
    }

    /**
     * Posts the manager note for this order. On success it hides the send button and disables the
     * edit field, so the note cannot be sent again from this screen.
     */
    private void sendNote(String note) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonObjectResponse> myCall = ApiClient.getClient().postOrderNotesByManager(strManagerId,strOrderId,note);
            myCall.enqueue(new Callback<JsonObjectResponse>() {
                @Override
                public void onResponse(final Call<JsonObjectResponse> call, final Response<JsonObjectResponse> response) {
                    CommonUtils.dismissLoader();
                    // Non-200 responses and an empty body end silently once the loader is
                    // dismissed, leaving the send button available.
                    if (response.code() == 200) {
                        if (response.body() == null) {
                            return;
                        }
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            CommonUtils.showSnackbarWithoutView(gettingString(R.string.note_sent_successful),mContext,1);
                            mNoteSendBtn.setVisibility(View.GONE);
                            mNoteEdt.setEnabled(false);
                        } else
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }

                }

                @Override
                public void onFailure(Call<JsonObjectResponse> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);

    }
}
