/*
 * Exercises the manager app's product screens under Robolectric: the list with its category and
 * subcategory chips, paging on scroll, pull-to-refresh, and the detail screen's status, price
 * formats and update. Each test logs in, picks the products entry, waits for the list fragment,
 * then acts on rows and checks counts, texts and the stored JSON records read back with stored.
 * count and text are small helpers shared by the tests.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragProductDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragProductList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 16 and 17: the product list with its chips, and a product's detail and update. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest extends AppTestSupport {

    /**
     * Counts adapter items, not laid-out rows, so rows not yet shown are included.
     */
    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * has no such view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void productListFollowsTheChipsRefreshesLoadsMoreAndOpensAProduct() {
        ActHome home = loginManager();
        pick(home, "Prodotti");
        waitFor(() -> screen(home) instanceof FragProductList);
        RecyclerView products = home.findViewById(R.id.recyclerViewProduct);
        RecyclerView chips = home.findViewById(R.id.recyclerViewChips);
        RecyclerView subChips = home.findViewById(R.id.recyclerViewSubCategory);
        // The first page holds 10 products, and the category chips list holds 3.
        waitFor(() -> count(products) == 10);
        assertEquals(3, count(chips));
        assertEquals("Classiche", text(row(subChips, 0), R.id.txtChips));
        View first = row(products, 0);
        assertEquals("Margherita", text(first, R.id.productList_txtTitle));
        assertEquals("6.50 €", text(first, R.id.productList_txtPrice));
        assertNotNull(((ImageView) first.findViewById(R.id.productList_imgProduct)).getDrawable());

        // Scrolling far past the end loads the next page, bringing the total from 10 to 12; the
        // 12th row shows the inactive status label.
        products.scrollBy(0, 100000);
        waitFor(() -> count(products) == 12);
        assertEquals("Calzone", text(row(products, 11), R.id.productList_txtTitle));
        assertEquals("Non attivo", text(row(products, 11), R.id.productList_txtStatus));

        // The second subcategory chip narrows the list to 3 products.
        row(subChips, 1).performClick();
        waitFor(() -> count(products) == 3);
        assertEquals("Vesuvietto", text(row(products, 0), R.id.productList_txtTitle));

        // The third category chip has 2 products and no subcategory row, so that layout is hidden.
        row(chips, 2).performClick();
        waitFor(() -> count(products) == 2);
        assertEquals(View.GONE, home.findViewById(R.id.layoutSubCategory).getVisibility());

        // Changes the stored name of product 2401, so the refresh must reload from the store for
        // the new name to appear.
        stored("products", "product_id", "2401").addProperty("name", "Tiramisù");
        pull(home.findViewById(R.id.swipeRefreshProductList));
        waitFor(() -> text(row(products, 0), R.id.productList_txtTitle).equals("Tiramisù"));
        assertEquals(2, count(products));

        row(products, 0).performClick();
        waitFor(() -> screen(home) instanceof FragProductDetail);
        // The detail fragment receives the tapped product's id, and the header shows its refreshed
        // name.
        assertEquals("2401", ((FragProductDetail) screen(home)).productId);
        assertEquals("Tiramisù", ((TextView) home.findViewById(R.id.lblHeaderTitle)).getText().toString());
    }

    @Test
    public void loadMoreThatFailsOrFindsNoNetworkLetsALaterScrollLoadTheNextPage() {
        ActHome home = loginManager();
        pick(home, "Prodotti");
        waitFor(() -> screen(home) instanceof FragProductList);
        RecyclerView products = rows(screen(home).getView(), R.id.recyclerViewProduct, 10);

        // With the server's answers changed before the scroll, the next-page load fails, the
        // default error text appears and the count stays at 10.
        serverAnswers(0, 0);
        products.scrollBy(0, 100000);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains(app().getString(R.string.default_error)));
        assertEquals(10, count(products)); // no spinner row left at the bottom
        // Restores normal answers before the offline checks.
        serverBack();

        // Offline, scrolling to the end loads nothing; once back online a later scroll still loads
        // page two, so the failed and skipped attempts leave paging usable.
        online(false);
        scrollToTheEnd(products);
        assertEquals(10, count(products));
        online(true);
        scrollToTheEnd(products);
        waitFor(() -> count(products) == 12);
        assertEquals("Calzone", text(row(products, 11), R.id.productList_txtTitle));

        // Offline, neither a pull nor a chip change may leave the refresh spinner or the shimmer
        // placeholder showing.
        online(false);
        pull(home.findViewById(R.id.swipeRefreshProductList));
        row(home.findViewById(R.id.recyclerViewChips), 1).performClick();
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshProductList)).isRefreshing());
        assertEquals(View.GONE, home.findViewById(R.id.shimmer_view_container_product).getVisibility());
    }

    @Test
    public void productDetailSetsStatusCalculatesFormatsAndUpdates() {
        ActHome home = loginManager();
        pick(home, "Prodotti");
        waitFor(() -> screen(home) instanceof FragProductList && count(home.findViewById(R.id.recyclerViewProduct)) == 10);
        row(home.findViewById(R.id.recyclerViewProduct), 0).performClick();
        waitFor(() -> screen(home) instanceof FragProductDetail);
        EditText price = home.findViewById(R.id.productDetail_edtPriceData);
        // The base price filling in signals that the detail has loaded.
        waitFor(() -> price.getText().toString().equals("6.50"));
        LinearLayout formats = home.findViewById(R.id.ll_price_format_container);
        assertEquals(2, formats.getChildCount()); // the default format (Normale) has no row
        assertEquals("Maxi", text(formats.getChildAt(0), R.id.price_format_tv_label));
        assertEquals("9.75", text(formats.getChildAt(0), R.id.price_format_edt_value));

        TextView status = home.findViewById(R.id.productDetail_txtStatusData);
        status.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.listview_dialog_item);
        assertEquals("Attivo", choices.getItemAtPosition(0));
        // Picking the second choice sets the status text to "Non attivo" and dismisses the dialog.
        choices.performItemClick(null, 1, 1);
        assertEquals("Non attivo", status.getText().toString());
        assertFalse(dialog.isShowing());

        // An empty price blocks the update with a fill-all-fields message.
        price.setText("");
        home.findViewById(R.id.btnUpdatePrice).performClick();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("Compila tutti i campi"));

        price.setText("8.00");
        ((EditText) formats.getChildAt(1).findViewById(R.id.price_format_edt_value_in_percentage)).setText("60");
        // Calculate derives the format values from the new base 8.00: the first row becomes 12.00
        // (8.00 × 1.5, the same ratio as 9.75 to 6.50), and the 60 percent row becomes 4.80 (8.00
        // × 0.60).
        home.findViewById(R.id.btnCalculate).performClick();
        assertEquals("12.00", text(formats.getChildAt(0), R.id.price_format_edt_value));
        assertEquals("4.80", text(formats.getChildAt(1), R.id.price_format_edt_value));

        // A successful update returns to the list, which reloads and shows the new price and
        // status.
        home.findViewById(R.id.btnUpdatePrice).performClick();
        waitFor(() -> screen(home) instanceof FragProductList);
        assertTrue(texts(home.getWindow().getDecorView()).contains("Prezzo aggiornato"));
        RecyclerView products = home.findViewById(R.id.recyclerViewProduct);
        waitFor(() -> count(products) == 10 && text(row(products, 0), R.id.productList_txtPrice).equals("8.00 €"));
        assertEquals("Non attivo", text(row(products, 0), R.id.productList_txtStatus));
        // The stored product keeps the status as "Inactive", and its format at index 2 holds price
        // 4.80 with percentage 60.
        JsonObject stored = stored("products", "product_id", "2001");
        assertEquals("Inactive", stored.get("status").getAsString());
        JsonObject baby = stored.getAsJsonArray("formats").get(2).getAsJsonObject();
        assertEquals("4.80", baby.get("price").getAsString());
        assertEquals("60", baby.get("price_in_percentage").getAsString());
    }
}
