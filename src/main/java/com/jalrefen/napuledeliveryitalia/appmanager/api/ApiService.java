/*
 * Declares the HTTP calls the app makes to its backend, for Retrofit to turn into an
 * implementation. Each method is a form-encoded POST to a path relative to the Retrofit base URL,
 * and each String argument is sent as the form field named in its @Field; Retrofit leaves a field
 * out of the body when its value is null. Each call returns a Call that does nothing until the
 * caller executes or enqueues it. The body is read into JsonArrayResponse or JsonObjectResponse,
 * typed with the expected model or raw. Every call except the two logins sends manager_id.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.api;

import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonObjectResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.model.BookingHourListModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.BookingListModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.CategoryModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.CompanyListModal;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DailyMenuOrderDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DailyMenuOrderListModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.MessagesModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.OrderDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.OrderListModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.ProductDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.ProductListModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.RiderModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.UserListModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.UserModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.WorkingHourDetailModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * Logs in with email, password, user type, device type, device token and language code, and
     * reads the response as a list of UserModel.
     */
    @FormUrlEncoded
    @POST("doLogin")
    Call<JsonArrayResponse<UserModel>> loginApi(@Field("email") String email,
                                                 @Field("password") String password,
                                                 @Field("user_type") String userType,
                                                 @Field("device_type") String  deviceType,
                                                 @Field("device_token") String  deviceToken,
                                                 @Field("lang_code") String  language);

    /**
     * Sends the same six fields to the same doLogin path as loginApi, so the request is identical.
     * Choosing this method is what makes the body parse as RiderModel rather than UserModel.
     */
    @FormUrlEncoded
    @POST("doLogin")
    Call<JsonArrayResponse<RiderModel>> riderLoginApi(@Field("email") String email,
                                                @Field("password") String password,
                                                @Field("user_type") String userType,
                                                @Field("device_type") String  deviceType,
                                                @Field("device_token") String deviceToken,
                                                @Field("lang_code") String language);

//post order status
    @FormUrlEncoded
    @POST("postOrderStatus")
    Call<JsonArrayResponse<OrderListModel>> postOrderStatusApi(@Field("manager_id") String managerId,
                                                               @Field("order_id") String orderId,
                                                               @Field("order_status") String orderStatus,
                                                               @Field("rider_id") String riderId);

//order detail
    @FormUrlEncoded
    @POST("getOrderDetailV2")
    Call<JsonArrayResponse<OrderDetailModel>> getOrderDetailApi(@Field("manager_id") String managerId,
                                                                @Field("order_id") String orderId);

//get order list
    @FormUrlEncoded
    @POST("getOrderList")
    Call<JsonArrayResponse<OrderListModel>> getOrderListApi(@Field("manager_id") String managerId,
                                                             @Field("start_limit") String startLimit,
                                                             @Field("type") String type);

//get daily menu order list
    @FormUrlEncoded
    @POST("getDailyMenuOrdersList")
    Call<JsonArrayResponse<DailyMenuOrderListModel>> getDailyMenuOrdersList(@Field("manager_id") String managerId,
                                                             @Field("start_limit") String startLimit,
                                                             @Field("type") String type);

//daily order detail
    @FormUrlEncoded
    @POST("getDailyOrderDetail")
    Call<JsonArrayResponse<DailyMenuOrderDetailModel>> getDailyOrderDetail(@Field("manager_id") String managerId,
                                                                @Field("order_id") String orderId);

//Post daily order status
    @FormUrlEncoded
    @POST("postDailyOrderStatus")
    Call<JsonArrayResponse<DailyMenuOrderDetailModel>> postDailyOrderStatus(@Field("manager_id") String managerId,
                                                                          @Field("order_id") String orderId,
                                                                          @Field("order_status") String orderStatus);

//get category list
    @FormUrlEncoded
    @POST("getCategoryList")
    Call<JsonArrayResponse<CategoryModel>> getCategoryListApi(@Field("manager_id") String managerId);

//get product list
    @FormUrlEncoded
    @POST("getProductList")
    Call<JsonArrayResponse<ProductListModel>> getProductList(@Field("manager_id") String managerId,
                                                             @Field("category_id") String categoryId,
                                                             @Field("sub_category_id") String subCategoryId,
                                                             @Field("start_limit") String startLimit);
//product detail
    @FormUrlEncoded
    @POST("getProductDetail")
    Call<JsonArrayResponse<ProductDetailModel>> getProductDetail(@Field("manager_id") String managerId,
                                                                 @Field("product_id") String productId);
//update product price
    @FormUrlEncoded
    @POST("updateProduct")
    Call<JsonArrayResponse> updateProductPrice(@Field("manager_id") String managerId,
                                                @Field("product_id") String productId,
                                                @Field("price") String price,
                                                @Field("status") String status,
                                                @Field("format_detail") String productDetail);
//get message list
    @FormUrlEncoded
    @POST("getMessageList")
    Call<JsonArrayResponse<MessagesModel>> getMessageList(@Field("manager_id") String managerId,
                                                             @Field("start_limit") String startLimit);

//get user list
    @FormUrlEncoded
    @POST("getUserList")
    Call<JsonArrayResponse<UserListModel>> getUserListApi(@Field("manager_id") String managerId,
                                                          @Field("start_limit") String startLimit);

//update order notes
    @FormUrlEncoded
    @POST("postOrderNotesByManager")
    Call<JsonObjectResponse> postOrderNotesByManager(@Field("manager_id") String managerId,
                                                             @Field("order_id") String orderId,
                                                             @Field("manager_order_notes") String managerOrderNotes);

    //post order status by rider
    @FormUrlEncoded
    @POST("postOrderStatusByRider")
    Call<JsonArrayResponse<OrderListModel>> postOrderStatusByRider(@Field("manager_id") String managerId,
                                                               @Field("order_id") String orderId,
                                                               @Field("order_status") String orderStatus,
                                                               @Field("rider_id") String riderId);

    /**
     * Sends the same fields as getOrderListApi plus rider_id, to a separate path. As in the other
     * list calls, start_limit and type are strings, so the caller must turn a numeric offset into
     * text.
     */
    @FormUrlEncoded
    @POST("getRiderOrderList")
    Call<JsonArrayResponse<OrderListModel>> getRiderOrderList(@Field("manager_id") String managerId,
                                                            @Field("start_limit") String startLimit,
                                                            @Field("type") String type,
                                                            @Field("rider_id") String riderId);

    /**
     * Sends type and id alongside manager_id. The response is read as a raw JsonObjectResponse
     * with no typed payload, so callers can only check the envelope.
     */
    @FormUrlEncoded
    @POST("udpatecounterworkinghours")
    Call<JsonObjectResponse> updateCounterWorkingHours(@Field("manager_id") String managerId,
                                                      @Field("type") String type,
                                                      @Field("id") String id);

    /**
     * Names the order by manager, user and order id; only the response envelope comes back, with
     * no typed model.
     */
    @FormUrlEncoded
    @POST("senddeliverylatenotification")
    Call<JsonObjectResponse> sendDeliveryLateNotification(@Field("manager_id") String managerId,
                                                       @Field("user_id") String userId,
                                                       @Field("order_id") String orderId);

    /**
     * Sends the new time as the order_time string, so the caller sets its format. The raw
     * JsonArrayResponse carries no typed rows.
     */
    @FormUrlEncoded
    @POST("DoChangeDeliveryTimeByManager")
    Call<JsonArrayResponse> doChangeDeliveryTimeByManager(@Field("manager_id") String managerId,
                                                       @Field("user_id") String userId,
                                                       @Field("order_id") String orderId,
                                                       @Field("order_time") String order_time);

//get working hours list
    @FormUrlEncoded
    @POST("getworkinghours")
    Call<JsonArrayResponse<WorkingHourDetailModel>> getWorkingHours(@Field("manager_id") String managerId);

//update counter to complete
    @FormUrlEncoded
    @POST("updatecountertocomplete")
    Call<JsonObjectResponse> updateCounterToComplete(@Field("manager_id") String managerId,
                                                    @Field("id") String id,
                                                    @Field("remain_item") String remainItem);

//get booking hours
    @FormUrlEncoded
    @POST("getBookingHours")
    Call<JsonArrayResponse<BookingHourListModel>> getBookingHours(@Field("manager_id") String managerId);

//do update number of seats
    @FormUrlEncoded
    @POST("doUpdateNumberOfSeat")
    Call<JsonArrayResponse> doUpdateNumberOfSeat(@Field("manager_id") String managerId,
                                                 @Field("booking_hour_setting_id") String bookingHourSettingId,
                                                 @Field("action") String action);

//do avail or full booking seat
    @FormUrlEncoded
    @POST("doAvailOrFullBookingSeat")
    Call<JsonArrayResponse> doAvailOrFullBookingSeat(@Field("manager_id") String managerId,
                                                     @Field("booking_hour_setting_id") String bookingHourSettingId,
                                                     @Field("number_of_seat") String numberOfSeat);

//update device token
    @FormUrlEncoded
    @POST("doUpdateDeviceToken")
    Call<JsonArrayResponse> doUpdateDeviceToken(@Field("manager_id") String managerId,
                                                @Field("device_type") String deviceType,
                                                @Field("device_token") String deviceToken);

//get booking list
    @FormUrlEncoded
    @POST("getBookingList")
    Call<JsonArrayResponse<BookingListModel>> getBookingList(@Field("manager_id") String managerId,
                                                      @Field("type") String type,
                                                      @Field("start_limit") String startLimit);

    /**
     * Unlike the list calls, a single booking comes back, wrapped in a JsonObjectResponse typed
     * with BookingListModel.
     */
    @FormUrlEncoded
    @POST("getBookingDetail")
    Call<JsonObjectResponse<BookingListModel>> getBookingDetail(@Field("manager_id") String managerId,
                                                             @Field("booking_id") String bookingId);

//post booking status
    @FormUrlEncoded
    @POST("postBookingStatus")
    Call<JsonObjectResponse<BookingListModel>> postBookingStatus(@Field("manager_id") String managerId,
                                                             @Field("booking_id") String bookingId,
                                                             @Field("booking_status") String bookingStatus);

    /**
     * The method name starts with a capital letter to mirror its path. The new time goes as
     * book_time, along with user_id and booking_id.
     */
    @FormUrlEncoded
    @POST("DoChangeBookingTimeByManager")
    Call<JsonObjectResponse<BookingListModel>> DoChangeBookingTimeByManager(@Field("manager_id") String managerId,
                                                                          @Field("user_id") String user_id,
                                                                          @Field("booking_id") String booking_id,
                                                                          @Field("book_time") String bookTime);

    /**
     * The Java name and the route differ: this posts to getCompanyListOrderConfirmed, pages with
     * start_limit and returns CompanyListModal rows.
     */
    @FormUrlEncoded
    @POST("getCompanyListOrderConfirmed")
    Call<JsonArrayResponse<CompanyListModal>> getCompanyListPushNotification(@Field("manager_id") String managerId,
                                                                          @Field("start_limit") String startLimit);

    /**
     * Picks companies by the company_name string rather than by an id. Like the list call above
     * it, the response is read as CompanyListModal rows.
     */
    @FormUrlEncoded
    @POST("sendPushOrderInDeliveryByCompanyName")
    Call<JsonArrayResponse<CompanyListModal>> sendPushNotification(@Field("manager_id") String managerId,
                                                                             @Field("company_name") String companyName);
}
