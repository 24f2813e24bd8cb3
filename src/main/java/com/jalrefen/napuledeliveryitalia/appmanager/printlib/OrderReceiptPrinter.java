/*
 * Builds and prints one order receipt through the printer manager, then reports the outcome.
 * printContent clears the manager's buffer and queues the lines in order: a header with logo,
 * store, order type, booking time and order number; one block per item with its extras; the order
 * notes; the stored totals; the payment method; and the customer details. The padding helpers
 * append spaces so that prices line up in fixed-width columns. printEnded then checks printSucc,
 * shows a toast, and on success calls sendPrintData on the owning fragment. The context, order and
 * fragment are fixed in the constructor and shared by all methods.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.printlib;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderListTabDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.model.CrustDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DefaultIngredientModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.Ingredient;
import com.jalrefen.napuledeliveryitalia.appmanager.model.IngredientDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.IngredientGroupsId;
import com.jalrefen.napuledeliveryitalia.appmanager.model.ItemDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.OrderDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils.printerFactory;

import java.util.ArrayList;

public class OrderReceiptPrinter implements IPrintToPrinter {

	private OrderDetailModel orderDetailModel;

	private Context context;
	private Fragment fragOrderDetail;
	/**
	 * The order is read at once for the log line, so a null order throws NullPointerException here
	 * rather than later during printing.
	 */
	public OrderReceiptPrinter(Context context, OrderDetailModel order, Fragment fragment) {
		this.context=context;
		this.orderDetailModel=order;
		this.fragOrderDetail=fragment;
		
		System.out.println("New object order "+orderDetailModel.getLastName());
	}
	
	
	@Override
	public void printContent(WoosimPrnMng printerMng) {
		// Supplies the horizontal rule used between sections, created by the factory from the
		// context.
		printerWordMng TypeMng=printerFactory.createPaperMng(context);
		// Clearing first means content queued by an earlier job is not sent again with this
		// receipt.
		printerMng.buffer.clear();
		String storeName=PreferenceConnector.readString(context, "KEY_STORE_NAME", "");
		String managerId=PreferenceConnector.readString(context, "KEY_MANAGER_ID", "");
		// For this manager id a fixed store name replaces the stored one, and the phone line
		// further down is left out.
		if(managerId.equals(Constant.SOKETO_MANAGER_ID)){
			storeName="shop.example";
		}
		
		String user_data="Tel: "+PreferenceConnector.readString(context, "KEY_USER_PHONE", "");
		
		// The default is overwritten in both branches: only the home order type prints CONSEGNA,
		// and any other value prints RITIRO.
		String orderTypeText="CONSEGNA";
		if(orderDetailModel.getOrderType().equals(Constant.ORDER_TYPE_HOME_STRING)){
			orderTypeText="CONSEGNA";
		}else{
			orderTypeText="RITIRO";
		}
		
		String date_time=orderDetailModel.getBookDate()+" "+orderDetailModel.getBookTime();
		
		String orderNo="Numero ordine: #"+orderDetailModel.getOrderId();
		String pay_method="Pagamento "+orderDetailModel.getPaymentType();
		String orderTime=" Ricevuto alle: "+orderDetailModel.getCreatedAt();
		
		//print
		printerMng.printBitmap(R.drawable.logo_black_oriz);
		printerMng.printLinStr(TypeMng.getHorizontalUnderline());
		printerMng.printStrWithFont (storeName, true, false,  2, 1, WoosimPrnMng.LARGE_FONT);
		if(!managerId.equals(Constant.SOKETO_MANAGER_ID)){
			printerMng.printStr (user_data, true, false,  1, 1);
		}
		printerMng.printLinStr(TypeMng.getHorizontalUnderline());
		printerMng.printStrWithFont (orderTypeText, true, false,  2, 1, WoosimPrnMng.BOLD_FONT);
		printerMng.printStrWithFont (date_time, true, false,  2, 1, WoosimPrnMng.LARGE_FONT);
		printerMng.printStrWithFont (orderNo, true, false, 1, 1, WoosimPrnMng.NORMAL_FONT);
		printerMng.printLinStr(TypeMng.getHorizontalUnderline());
		
		
		ArrayList<ItemDetailModel> itemDetailModel = orderDetailModel.getItemDetailModel();
		for (int i = 0; i < itemDetailModel.size(); i++) {
			
			ItemDetailModel model=itemDetailModel.get(i);
			String formatStr="";
			// Only the first format of an item is used, both for its name here and for its price
			// below.
			if(model.getFormatDetailModel().size()>0){
				formatStr=model.getFormatDetailModel().get(0).getName();
			}
			
			String prodDetail=model.getQuantity()+" "+model.getItemName();
			if(!"".equals(formatStr))
				prodDetail+=" - "+formatStr;
			
			printerMng.printStrWithFont (getCategoryText(model.getCategoryName()), true, false, 1,0, WoosimPrnMng.BOLD_FONT);
			
			// The line total is the unit price times the quantity, with the first format's price
			// replacing the item price when a format exists. For example, "4.50" times "2" gives
			// 9.0, printed as " 9.00 Euro". Non-numeric strings throw NumberFormatException.
			float tPrice=Float.parseFloat(model.getPrice())*Integer.parseInt(model.getQuantity());
			if(model.getFormatDetailModel().size()>0){
				tPrice=Float.parseFloat(model.getFormatDetailModel().get(0).getPrice())*Integer.parseInt(model.getQuantity());
			}
			
			printerMng.printStr(getProductName(prodDetail, formatPrice("%.2f", (double) tPrice)),false, false, 1, 0);
			
			ArrayList<DefaultIngredientModel> defaultIngrToRemove = model.getDefaultIngredientsToRemove();
			for (DefaultIngredientModel defaultIngredientModel : defaultIngrToRemove) {
				// Removed default ingredients are passed an empty price, so no price column is
				// added for them.
				printerMng.printStr (getIngrName("NO "+defaultIngredientModel.getName(),""), false, false,  1, 0);
			}
			
			for (CrustDetailModel crustDetailModel : model.getCrustDetailModel()) {
				// Crust and ingredient surcharges are also multiplied by the item quantity.
				float cPrice=Float.parseFloat(crustDetailModel.getPrice())*Integer.parseInt(model.getQuantity());
				printerMng.printStr (getIngrName("+ "+crustDetailModel.getName(),formatPrice("%.2f", (double)cPrice)), false, false,  1, 0);
			}
			
			for (IngredientDetailModel ingredientDetailModel : model.getIngredientDetailModel()) {
				float iPrice=Float.parseFloat(ingredientDetailModel.getPrice())*Integer.parseInt(model.getQuantity());
				printerMng.printStr (getIngrName("+ "+ingredientDetailModel.getName(),formatPrice("%.2f", (double)iPrice)), false, false,  1, 0);
			}
			
			//se c'è gruppo ingredienti
			for (IngredientGroupsId ingredientGroupsId : model.getIngredientGroupsId()) {
				// The group line shows the group price times the quantity. Its member ingredients
				// follow without a price, each showing its selected quantity.
				float iPrice=Float.parseFloat(ingredientGroupsId.getGroupLevelPrice())*Integer.parseInt(model.getQuantity());
				printerMng.printStr (getIngrName("+ "+ingredientGroupsId.getGroupName(),formatPrice("%.2f", (double)iPrice)), false, false,  1, 0);
				
				for (Ingredient ingredient : ingredientGroupsId.getIngredients()) {
					String ingr="   "+ingredient.getName()+" ("+ingredient.getSelectedQuantity()+") ";
					printerMng.printStr (getIngrName(ingr,""), false, false,  1, 0);
				}
			}
			
			if(model.getTextIngredient().trim().length()>0){
				printerMng.printStrWithFont ("*"+getCategoryText(model.getTextIngredient()), true, false, 1,0, WoosimPrnMng.BOLD_FONT);
			}
			
			printerMng.printNewLine();
		}
		
		// The cutlery line sits inside this block, so it is printed only when the order has
		// non-blank notes. It shows yes only for an exact, case-sensitive "Yes".
		if(orderDetailModel.getNotes().trim().length()>0){
			printerMng.printStrWithFont ("Note sull’ordine:", true, false, 1,0, WoosimPrnMng.BOLD_FONT);
			printerMng.printStr(getCategoryText(orderDetailModel.getNotes().trim()), false, false, 1, 0);
			if(orderDetailModel.getIsRequireCutlery().equals("Yes")){
				printerMng.printStr(getCategoryText("Posate-: "+context.getResources().getString(R.string.str_yes)), false, false, 1, 0);
			}else{
				printerMng.printStr(getCategoryText("Posate-: "+context.getResources().getString(R.string.str_no)), false, false, 1, 0);
			}
		}
		
		printerMng.printLinStr(TypeMng.getHorizontalUnderline());
	
		// The totals are the values stored on the order, parsed with Double.valueOf; they are not
		// recomputed from the item lines above.
		printerMng.printStr(getOtherDetailText("Subtotale", formatPrice("%.2f", Double.valueOf(orderDetailModel.getPrice()))),true, false, 1, 1); //sub total
		printerMng.printStr(getOtherDetailText("Consegna", formatPrice("%.2f", Double.valueOf(orderDetailModel.getDeliveryPrice()))),false, false, 1, 1); //delivery
		
		// The tip line appears only for a positive amount, while discount, loyalty and wallet
		// lines are printed even at zero.
		if(Double.valueOf(orderDetailModel.getTipAmount())>0){
			printerMng.printStr(getOtherDetailText("Mancia per il cuoco", formatPrice("%.2f", Double.valueOf(orderDetailModel.getTipAmount()))),false, false, 1, 1); //tipcook
		}
		printerMng.printStr(getOtherDetailText("Sconto", formatPrice("%.2f", Double.valueOf(orderDetailModel.getDiscountPrice()))),false, false, 1, 1); //sconto
		printerMng.printStr(getOtherDetailText("Carta Fedeltà", formatPrice("%.2f", Double.valueOf(orderDetailModel.getLoyaltyPrice()))),false, false, 1, 1);
		printerMng.printStr(getOtherDetailText("Borsellino", formatPrice("%.2f", Double.valueOf(orderDetailModel.getWalletAmount()))),false, false, 1, 1);
		printerMng.printStr(getOtherDetailText("TOTALE", formatPrice("%.2f", Double.valueOf(orderDetailModel.getTotalPrice()))),true, false, 1, 1);
		
		printerMng.printLinStr(TypeMng.getHorizontalUnderline());
		printerMng.printStr(pay_method, true, false, 1, 1);
		printerMng.printLinStr(TypeMng.getHorizontalUnderline());
		
		printerMng.printStrWithFont ("Dettagli cliente", false, false, 2, 1, WoosimPrnMng.BOLD_FONT);
		printerMng.printStr(orderDetailModel.getFirstName()+" "+orderDetailModel.getLastName(), true, false, 1, 1);
		printerMng.printStr(orderDetailModel.getLocation()+" "+orderDetailModel.getPhone(), true, false, 1, 1);
		printerMng.printStrWithFont (orderTime, false, false,  1, 1, WoosimPrnMng.NORMAL_FONT);
		
		printerMng.printNewLine();
		printerMng.printNewLine();
		
		// Runs after every line is queued, so the result reflects the whole receipt.
		printEnded(printerMng);
		
	}

	/**
	 * String.format uses the default locale, so the decimal separator may be a comma. A
	 * four-character result such as "9.00" gets a leading space to match the width of "12.50";
	 * longer results are left unchanged.
	 */
	public String formatPrice(String format,Double priceValue){
		String formatPrice=String.format(format, priceValue);
		if(formatPrice.length()==4){
			formatPrice=" "+formatPrice;
		}
		return formatPrice;
	}
	
	/**
	 * Pads the text with spaces to 48 characters (50 minus 2). For example, "Pizze" (5 characters)
	 * gets 43 spaces. Text of 48 characters or more is returned unchanged.
	 */
	public String getCategoryText(String text){
			int len=text.length();
			int maxLen=50;
			int counter=maxLen-(len+2);
			
			for (int i = counter; i>0; i--) {
				text=text+" ";
			}
			return text ;
	}
	
	/**
	 * The label is padded to 36 characters, since the counter is 50 minus 14 minus its length. It
	 * is then followed by two spaces, the price and " Euro". For example, "Sconto" gets 30 spaces,
	 * then "   0.00 Euro".
	 */
	public String getOtherDetailText(String label,String price){
		int len=label.length()+13;
		int maxLen=50;
		int counter=maxLen-(len+1);
		
		for (int i = counter; i>0; i--) {
			label=label+" ";
		}
		label=label+"  "+price+" Euro";
		return label ;
	}
	
	/**
	 * Starting from a four-space indent, words are added while the line stays at most 30
	 * characters. The line is then padded to 36 characters and the price appended. Any words that
	 * did not fit go after a newline, unindented, each followed by a space.
	 */
	public String getIngrName(String ingr_name,String price){
		int greaterThan=30;
		int maxLen=36;
		String spaces="    ";
		
		// Leading spaces in the input split into empty tokens that still add one space each. So "
		// Basilico (1) " ends up with a seven-space indent before the name.
		String[] ingrParts=ingr_name.split(" ");
		// take the words that fit on the first line
		int j=0;
		while(j<ingrParts.length){
			String line;
			if(j==0)
				line=spaces+ingrParts[j];
			else
				line=spaces+" "+ingrParts[j];
			
			if(line.length()>greaterThan)
				break;
			j++;
			spaces=line;
		}
		
		int counter=maxLen-spaces.length();
		
		// Pads until the line reaches 36 characters. A line already at or past 36 gets nothing.
		for (int i = counter; i>0; i=counter) {
			spaces=spaces+" ";
			counter=maxLen-spaces.length();
		}
		if(price.length()>0)
			spaces+="  "+price+" Euro";
		
		// remaining words go on the next line
		if(j<ingrParts.length){
			// The newline is added only when some words overflowed the first line.
			spaces=spaces+"\n";
		}
		
		for(; j < ingrParts.length; j++ ){
			spaces=spaces+ingrParts[j]+" ";
		}
		
		return spaces;
	}
	
	/**
	 * Works like getIngrName but without the indent. The result is trimmed, which removes the
	 * trailing space left by overflow words and any leading padding.
	 */
	public String getProductName(String ingr_name,String price){
		int greaterThan=30;
		int maxLen=36;
		String spaces="";
		
		String[] ingrParts=ingr_name.split(" ");
		// take the words that fit on the first line
		int j=0;
		while(j<ingrParts.length){
			String line;
			if(j==0)
				line=spaces+ingrParts[j];
			else
				line=spaces+" "+ingrParts[j];
			
			if(line.length()>greaterThan)
				break;
			j++;
			spaces=line;
		}
		
		int counter=maxLen-spaces.length();
		
		for (int i = counter; i>0; i=counter) {
			spaces=spaces+" ";
			counter=maxLen-spaces.length();
		}
		if(price.length()>0)
			spaces+="  "+price+" Euro";
		
		// remaining words go on the next line
		if(j<ingrParts.length){
			spaces=spaces+"\n";
		}
		
		for(; j < ingrParts.length; j++ ){
			spaces=spaces+ingrParts[j]+" ";
		}
		
		return spaces.trim();
	}
	

		@Override
		public void printEnded(WoosimPrnMng printerMng) {
		// On success the owning fragment is notified only if it is FragOrderDetail or
		// FragOrderListTabDetail. Any other fragment gets just the toast.
		if(printerMng.printSucc()){
			Toast.makeText(context, R.string.print_succ, Toast.LENGTH_LONG).show();
			
			if(fragOrderDetail instanceof FragOrderDetail){
				((FragOrderDetail)fragOrderDetail).sendPrintData();
			}else if(fragOrderDetail instanceof FragOrderListTabDetail){
				((FragOrderListTabDetail)fragOrderDetail).sendPrintData();
			}
			
		} else
			Toast.makeText(context, R.string.print_error, Toast.LENGTH_LONG).show();
		
	}

}
