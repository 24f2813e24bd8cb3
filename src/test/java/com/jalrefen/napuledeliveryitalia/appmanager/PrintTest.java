/*
 * Drives the manager app under Robolectric through confirming pending orders and checks the
 * receipt bytes that reach a shadowed Bluetooth printer. printerOn pairs a fake device and starts
 * a daemon thread that copies everything written to its socket into a shared buffer, which text
 * reads under the same lock and decodes as code page 858. The InsecureSocket shadow lets a test
 * hold back the connection with a static latch. printerOff releases that latch and ends the
 * printer's input so the app's static print service is cleared before the next test. printService
 * reads that static field by reflection so tests can wait on its state.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderListTabDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.BluetoothPrintService;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.DeviceListActivity;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.WoosimPrnMng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/** Job 13: confirming an order prints its receipt on the paired Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintTest.InsecureSocket.class)
public class PrintTest extends AppTestSupport {

    /** Robolectric shadows only the secure socket; the print service asks for the insecure one. */
    @Implements(BluetoothDevice.class)
    public static class InsecureSocket extends ShadowBluetoothDevice {
        /** While closed, the printer has not answered the connection yet. */
        static CountDownLatch answered = new CountDownLatch(0);

        /**
         * Waits on the latch, then delegates to the secure-socket call Robolectric does shadow;
         * with the default latch of count zero the wait returns at once.
         */
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            try {
                answered.await();
            } catch (InterruptedException e) {
                // An interrupt while waiting is turned into the IOException this method may throw,
                // so it reaches the app as a connection failure.
                throw new IOException(e);
            }
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    /**
     * Set by printerOn; printerOff closes its input feeder.
     */
    private ShadowBluetoothSocket socket;

    /** The printer goes away, so the app drops its (static) connection as it does when the link is lost. */
    @After
    public void printerOff() throws Exception {
        // Releases any connect still blocked on the latch, so no app thread stays stuck into the
        // next test.
        InsecureSocket.answered.countDown();
        // Ending the printer-to-app stream makes the app drop its connection; the wait then holds
        // until the static service field is null, so each test starts unconnected.
        socket.getInputStreamFeeder().close();
        waitFor(() -> printService() == null);
    }

    /** The app's (static) connection to the printer. */
    private static BluetoothPrintService printService() {
        try {
            // The field is static, hence get(null); if it cannot be found or read, the
            // RuntimeException fails the calling test.
            Field service = WoosimPrnMng.class.getDeclaredField("mPrintService");
            service.setAccessible(true);
            return (BluetoothPrintService) service.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Row 3 of the "In attesa" tab, once laid out. */
    private static View thirdPendingRow(ActHome home) {
        // Each poll measures and lays out the whole window at 1080 by 1920 so the RecyclerView
        // binds its rows; the holder for adapter position 2, the third row, exists only after
        // that.
        View decor = home.getWindow().getDecorView();
        // One-element array so the lambda can pass the found row out.
        View[] row = new View[1];
        waitFor(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            for (Fragment f : home.getSupportFragmentManager().findFragmentByTag("FRAG_HOME").getChildFragmentManager().getFragments()) {
                // Only child tabs whose arguments carry type "0" are searched; if several matched,
                // the last one checked wins.
                if (f instanceof FragOrderListTabDetail && "0".equals(f.getArguments().getString("type"))) {
                    RecyclerView.ViewHolder holder = ((RecyclerView) f.getView().findViewById(R.id.recyclerViewOrderList)).findViewHolderForAdapterPosition(2);
                    // A null holder means the row is not bound yet, so the poll returns false and
                    // tries again.
                    row[0] = holder == null ? null : holder.itemView;
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The printer, paired and switched on; returns what it prints. */
    private ByteArrayOutputStream printerOn() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enables the default adapter and makes one named device its only bonded device, which is
        // what the device list later shows.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("WSP-i350");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // the printer reads what the app writes to the socket
        socket = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Copies the sink into printed until read returns 0 or less or throws; each chunk is
        // written under the buffer's lock, which text also takes.
        Thread reader = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = socket.getOutputStreamSink().read(b)) > 0; ) {
                    synchronized (printed) {
                        printed.write(b, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // Daemon, so a reader still blocked on the sink does not keep the JVM alive after the
        // tests.
        reader.setDaemon(true);
        reader.start();
        return printed;
    }

    @Test
    public void confirmingAnOrderPicksThePrinterAndPrintsTheReceipt() throws Exception {
        ByteArrayOutputStream printed = printerOn();
        ActHome home = loginManager();
        View row = thirdPendingRow(home);
        // The row's parent is the pending list itself, kept to wait on its item count later.
        RecyclerView pending = (RecyclerView) row.getParent();
        // order 1003: 2 Diavola, 2 Birra chiara
        assertEquals("Paolo Ferri", ((TextView) row.findViewById(R.id.orders_txtName)).getText().toString());
        // This click both confirms order 1003 and starts its print.
        row.findViewById(R.id.orders_btnUpdateStatus).performClick();

        // no printer saved yet: the device list opens for a result, the user picks the printer
        ShadowActivity shadowHome = shadowOf(home);
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            // earlier entries are the plain starts of the login
            ShadowActivity.IntentForResult next = shadowHome.getNextStartedActivityForResult();
            // getNextStartedActivityForResult consumes entries, so non-matching intents are
            // skipped until the device list request appears.
            if (next != null && next.intent.getComponent().getClassName().equals(DeviceListActivity.class.getName())) asked[0] = next;
            return asked[0] != null;
        });
        ShadowActivity.IntentForResult pick = asked[0];
        // Robolectric does not launch the requested activity, so the device list is built here
        // from the intent the app passed.
        Activity devices = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView paired = devices.findViewById(R.id.paired_devices);
        assertEquals("WSP-i350\n00:11:22:33:44:55", paired.getItemAtPosition(0));
        shadowOf(paired).performItemClick(0);
        // Clicking the paired row sets the list's result, which is handed back to home by hand as
        // if the list had finished.
        shadowHome.receiveResult(pick.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        // The chosen address is saved under KEY_SELECTED_PRINTER; the second test writes this key
        // directly to skip the device list.
        assertEquals("00:11:22:33:44:55", PreferenceConnector.readString(home, "KEY_SELECTED_PRINTER", ""));

        // Waits for both the success toast and the text "Ricevuto alle" before the receipt is
        // inspected.
        waitFor(() -> home.getString(R.string.print_succ).equals(ShadowToast.getTextOfLatestToast()) && text(printed).contains("Ricevuto alle"));
        String receipt = text(printed);
        assertTrue(receipt, receipt.contains("Pizzeria Il Vesuvietto"));
        assertTrue(receipt, receipt.contains("Numero ordine: #1003"));
        // The exact runs of spaces make these checks also pin the receipt's column layout.
        assertTrue(receipt, receipt.contains("2 Diavola                             15.00 Euro"));
        assertTrue(receipt, receipt.contains("TOTALE                                23.00 Euro"));

        // the next order confirmed from the list gets its receipt as well
        waitFor(() -> pending.getAdapter().getItemCount() == 9);
        // With a printer now saved, this print goes to the existing connection without the device
        // list.
        row(pending, 0).findViewById(R.id.orders_btnUpdateStatus).performClick(); // 1001
        waitFor(() -> text(printed).contains("Numero ordine: #1001"));
    }

    @Test
    public void anOrderConfirmedWhileThePrinterIsConnectingGetsItsReceipt() throws Exception {
        ByteArrayOutputStream printed = printerOn();
        InsecureSocket.answered = new CountDownLatch(1); // the printer takes its time to answer
        ActHome home = loginManager();
        PreferenceConnector.writeString(home, "KEY_SELECTED_PRINTER", "00:11:22:33:44:55"); // picked on an earlier day
        View row = thirdPendingRow(home);
        RecyclerView pending = (RecyclerView) row.getParent();
        row.findViewById(R.id.orders_btnUpdateStatus).performClick(); // 1003: its receipt opens the connection
        // Waits until the static print service exists and reports state 2 while the latch still
        // blocks its socket, and the pending list has settled at 9.
        waitFor(() -> printService() != null && printService().getState() == 2 && pending.getAdapter().getItemCount() == 9);

        // Order 1001 is confirmed through its detail screen while the connection is still blocked.
        row(pending, 0).performClick(); // 1001, confirmed from its detail
        waitFor(() -> screen(home) instanceof FragOrderDetail && screen(home).getView().findViewById(R.id.btnConfirmOrder).isShown());
        Button confirm = screen(home).getView().findViewById(R.id.btnConfirmOrder);
        confirm.performClick();
        // The button switching to the delivering status shows the confirmation went through before
        // the printer answered.
        waitFor(() -> confirm.getText().toString().equals(home.getString(R.string.status_delivering)));

        InsecureSocket.answered.countDown(); // connected now
        // The receipt for 1001 must still be printed once the connection completes.
        waitFor(() -> text(printed).contains("Numero ordine: #1001"));
    }

    /** The printed bytes as text: the app maps characters to code page 858. */
    private static String text(ByteArrayOutputStream printed) {
        // Locks the same buffer as the reader thread's writes.
        synchronized (printed) {
            return new String(printed.toByteArray(), Charset.forName("IBM00858"));
        }
    }
}
