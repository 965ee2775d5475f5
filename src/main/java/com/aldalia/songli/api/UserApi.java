/*
 * Sends the app's user, shop, gift, address, cash and payment requests to the server as HTTP form
 * posts. Each method builds a new RequestParams, fills it with text fields and always adds "pf"
 * set to "2". It then hands those fields, a fixed endpoint address and the caller's
 * RequestListener to RequestManager.post. No method returns data, so any reply or failure reaches
 * the caller only through that listener. The class keeps no state between calls. Many endpoints
 * serve several methods, and on a shared endpoint the "act" value alone tells one request from
 * another.
 */
package com.aldalia.songli.api;

import com.aldalia.songli.volley.RequestListener;
import com.aldalia.songli.volley.RequestManager;
import com.aldalia.songli.volley.RequestParams;

import java.io.File;

/**
 * Has only static methods and no fields, so callers never create an instance. A new call copies
 * the same pattern: a fresh RequestParams, its fields, then one RequestManager.post.
 */
public class UserApi {
    /**
     * 获取闪屏照片
     */
    public static void getSplash(String token, RequestListener listener){
        // Posts to the same endpoint as homePage, with act fixed at "3". So homePage called with
        // act 3 sends the same fields as this call, plus a page field.
        RequestParams params = new RequestParams();
        params.put("act", "3");
        // Joining with an empty string turns a null token into the four-letter text "null" rather
        // than passing null to put. The same idiom recurs throughout this class wherever a value
        // is written as x + "" or "" + x.
        params.put("token", token + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMainPage.php", params, listener);
    }
    /**
     * 手机登录账号
     */
    public static void UserLoginWithMobile(String sUserName, String sPwd,
                                           RequestListener listener) {
        // This endpoint gets no act field, so the request carries only the user name, the password
        // and pf. A null name or password is sent as the text "null".
        RequestParams params = new RequestParams();
        params.put("sUserName", sUserName + "");
        params.put("sPwd", sPwd + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserLoginWithMobile.php", params, listener);
    }

    /**
     * 注册->发送验证码
     */
    public static void SendOutRegisterCode(String phone,
                                           RequestListener listener) {
        // This endpoint is shared with SendOutForgetCode, which sends act "2", and getCodePay,
        // which sends act "3". Act "1" picks this call.
        RequestParams params = new RequestParams();
        params.put("act", "1");
        // The phone is put as given, without the + "" idiom, so a null phone is handed to put as
        // null instead of becoming "null".
        params.put("m", phone);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonSmsCaptcha.php", params, listener);
    }

    /**
     * 注册->检查手机号是否已经被注册
     */
    public static void CheckMobileRegister(String phone,
                                           RequestListener listener) {
        // CheckMobileRegister, CheckCodeRegister and RegisterWithMobile all post to one endpoint
        // and differ only by act: "2" here, "3" for the code check and "1" for registering.
        RequestParams params = new RequestParams();
        params.put("act", "2");
        params.put("m", phone);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserRegisterWithMobile.php", params, listener);
    }

    /***
     * 注册->验证验证码
     */
    public static void CheckCodeRegister(String phone, String code,
                                         RequestListener listener) {
        // Sends the phone under "m", like CheckMobileRegister. RegisterWithMobile sends the same
        // number under "account" instead, so keep each key as it stands when editing either
        // method.
        RequestParams params = new RequestParams();
        params.put("act", "3");
        params.put("m", phone);
        params.put("vcode", code);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserRegisterWithMobile.php", params, listener);
    }

    /***
     * 注册
     */
    public static void RegisterWithMobile(String phone, String code,
                                          String password, RequestListener listener) {
        RequestParams params = new RequestParams();
        // On this endpoint, act "1" is the step that submits the account. The two checking steps
        // use "2" and "3".
        params.put("act", "1");
        params.put("account", phone);
        params.put("vcode", code);
        // The password is put exactly as the caller gave it. This method does no hashing or
        // encoding of it.
        params.put("password", password);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserRegisterWithMobile.php", params, listener);
    }

    /**
     * 忘记密码->发送验证码
     */
    public static void SendOutForgetCode(String phone, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Same endpoint and fields as SendOutRegisterCode; only the act value differs, "2" here
        // against "1" there.
        params.put("act", "2");
        params.put("m", phone);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonSmsCaptcha.php", params, listener);
    }

    /**
     * 忘记密码->检查手机号是否存在
     */
    public static void CheckMobileForget(String phone, RequestListener listener) {
        RequestParams params = new RequestParams();
        // The forget-password flow mirrors registration on its own endpoint, but the act numbers
        // differ. Here "1" checks the number, "2" checks the code and "3" resets, so act values
        // must not be copied between the two flows.
        params.put("act", "1");
        params.put("m", phone);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserForgetPassword.php", params, listener);
    }

    /***
     * 忘记密码->验证验证码
     */
    public static void CheckCodeForget(String phone, String code,
                                       RequestListener listener) {
        RequestParams params = new RequestParams();
        // Same keys as CheckCodeRegister, "m" and "vcode", but act "2" on the forget-password
        // endpoint.
        params.put("act", "2");
        params.put("m", phone);
        params.put("vcode", code);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserForgetPassword.php", params, listener);
    }

    /***
     * 忘记密码->重置密码
     */
    public static void ResetPassword(String phone, String code,
                                     String password, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "3");
        // Like RegisterWithMobile, the final step sends the phone under "account", not "m". The
        // new password goes under "password".
        params.put("account", phone);
        params.put("vcode", code);
        params.put("password", password);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserForgetPassword.php", params, listener);
    }

    /**
     * 查询本地直辖市，省市列表
     */
    public static void chooseRegion(int id, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "1");
        // The int id becomes its decimal text, so 110 is sent as "110". Since an int can't be
        // null, no "null" case arises here.
        params.put("id", id + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonLocation.php", params, listener);
    }

    /**
     * 获取用户个人信息
     */
    public static void getUserInfo(String token, RequestListener listener) {
        RequestParams params = new RequestParams();
        // This endpoint also serves setRegion (act "4"), the profile setters (act "2"),
        // setPassword (act "3"), and the cash calls (acts "11" to "18"). Act "1" reads the
        // profile.
        params.put("act", "1");
        params.put("token", token + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }

    /**
     * 设置地区
     */
    public static void setRegion(String token, int locationId,
                                 RequestListener listener) {
        RequestParams params = new RequestParams();
        // Region has its own act, "4". It does not go through the key/val scheme that setHead,
        // setName, setSex and setBirthday share under act "2".
        params.put("act", "4");
        params.put("token", token + "");
        params.put("locationId", locationId + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }

    /**
     * 设置头像
     */
    public static void setHead(String token, String path,
                               RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "2" updates one profile field, picked by "key". Key "1" is used here, "2" by
        // setName, "3" by setSex and "4" by setBirthday, with the new value always under "val".
        params.put("act", "2");
        params.put("token", token + "");
        params.put("key", "1");
        // Unlike the other val fields, path is put without the + "" idiom, so a null path is not
        // turned into "null" here.
        params.put("val", path);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }

    /**
     * 上传图片
     */
    public static void uploadImage(String token, File file,
                                   RequestListener listener) {
        RequestParams params = new RequestParams();
        // This request has no act field. It carries only token, pf and, when one is given, the
        // file.
        params.put("token", token + "");
        params.put("pf", "2");
        // A null file is simply left out, so the request still goes out with just token and pf.
        // Whatever follows from that arrives only through the listener.
        if (file != null) {
            // This is the only call in this class that passes a File to put. Every other value is
            // a String.
            params.put("file", file);
        }
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUploadImageForClient.php", params, listener);
    }

    /**
     * 修改昵称
     */
    public static void setName(String token, String name,
                               RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "2");
        params.put("token", token + "");
        // Key "2" picks the nickname. A null name is sent as the text "null", not as an empty
        // value.
        params.put("key", "2");
        params.put("val", name + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }

    /**
     * 修改性别
     */
    public static void setSex(String token, int sex, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "2");
        params.put("token", token + "");
        params.put("key", "3");
        // The int is sent as decimal text, so 1 becomes "1". This method gives no meaning to any
        // particular number and does no range check.
        params.put("val", sex + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }

    /**
     * 修改生日
     */
    public static void setBirthday(String token, String birthday,
                                   RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "2");
        params.put("token", token + "");
        params.put("key", "4");
        // The birthday text is sent as given. This method does no parsing or format check, so the
        // caller decides its layout.
        params.put("val", birthday + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }

    /**
     * 修改密码
     */
    public static void setPassword(String token, String oldPassword,
                                   String newPassword, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "3");
        params.put("token", token + "");
        // Only oldPassword uses the + "" idiom. A null old password becomes "null", while a null
        // newPassword is passed to put as null.
        params.put("oldPassword", oldPassword + "");
        params.put("newPassword", newPassword);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }

    /**
     * 首页
     */
    public static void homePage(String token, int page, int act,
                                RequestListener listener) {
        RequestParams params = new RequestParams();
        // The caller picks act, so this one method covers several requests on the main-page
        // endpoint. With act 3 it sends what getSplash sends, plus "page".
        params.put("act", act + "");
        params.put("token", token + "");
        // The page goes out as text with no bounds check, so 0 or a negative number is sent
        // unchanged.
        params.put("page", page + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMainPage.php", params, listener);
    }

    //商品列表
    public static void getPresentList(String s, String lowPrice, String highPrice, int page, int pageSize, String cid, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "1");
        // A null s, lowPrice, highPrice or cid becomes the literal "null", not an empty string.
        params.put("s", s + "");
        params.put("lowPrice", lowPrice + "");
        // The upper bound goes under the key "heightPrice". getVirtualPresentList uses the same
        // key.
        params.put("heightPrice", highPrice + "");
        params.put("page", page + "");
        // The paging values are plain decimal text; for example, page 2 with pageSize 10 sends "2"
        // and "10".
        params.put("pageSize", pageSize + "");
        params.put("cid", cid + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonProductList.php", params, listener);
    }
    //虚拟礼物列表
    public static void getVirtualPresentList(String s, int lowPrice, int highPrice, int page, int pageSize, int cid, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "1");
        params.put("s", s + "");
        // The price bounds and cid are ints here but Strings in getPresentList. Both calls produce
        // the same decimal text: 100 here and "100" there both send "100".
        params.put("lowPrice", lowPrice + "");
        params.put("heightPrice", highPrice + "");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("cid", cid + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonVirtualCatalogProductList.php", params, listener);
    }
    //礼品分类列表
    public static void getPresentKindList(RequestListener listener) {
        RequestParams params = new RequestParams();
        // This request carries no token and no paging, only act and pf.
        params.put("act", "1");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonProductCatalogs.php", params, listener);
    }

    //礼品详情
    public static void getPresentDetails(String id, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "1");
        // The id is a String here, so a null id is sent as "null".
        params.put("id", id+ "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonProductDetails.php", params, listener);
    }

    //获取礼品商家电话
    public static void getServiceTel(String id, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "30" on the store endpoint. The product id goes under "productId", while
        // getPresentDetails uses "id" and addToCar uses "pid".
        params.put("act", "30");
        params.put("productId", id + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallStore.php", params, listener);
    }

    //添加到购物车
    public static void addToCar(String id, int colorIdChoose, int sizeIdChoose, int num, String token, RequestListener listener) {
        RequestParams params = new RequestParams();
        // All cart calls share this endpoint and differ by act. Act "1" adds, "2" changes
        // quantity, "3" deletes, "5" lists, "6" settles in a batch and "8" buys now.
        params.put("act", "1");
        params.put("pid", id+ "");
        params.put("cid", colorIdChoose+ "");
        // Color and size ids go out as text under "cid" and "sid", and the quantity under "q". For
        // example, num 2 becomes "2".
        params.put("sid", sizeIdChoose+ "");
        params.put("q", num+ "");
        // "o" is always "1". No argument feeds it.
        params.put("o", "1");
        params.put("token", "" + token);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallShoppingCart.php", params, listener);
    }

    //更新数量
    public static void updateNum(String token,int id, int num, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "2");
        params.put("token", token+"");
        // The int id goes under "id" and the new count under "q". addToCar instead names its id
        // "pid".
        params.put("id", id+ "");
        params.put("q", num+ "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallShoppingCart.php", params, listener);
    }

    //从购物车删除礼品
    public static void delPresentInCar(String token, int id, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act","3");
        params.put("token", "" + token);
        // The entry id is sent as text under "id", the same key updateNum uses.
        params.put("id", "" + id);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallShoppingCart.php", params, listener);
    }
    //我的购物车列表
    public static void getCarList(String token, int page, int pageSize, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "5" lists the cart one page at a time, using the caller's page and pageSize.
        params.put("act","5");
        params.put("token", "" + token);
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallShoppingCart.php", params, listener);
    }

    //购物车批量结算
    public static void getPresentFromCarList(String token, String ids, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act","6");
        params.put("token", "" + token);
        // ids is one string passed through unchanged. Any joining of several ids into it is left
        // to the caller.
        params.put("ids", "" + ids);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallShoppingCart.php", params, listener);
    }

    //直接购买礼品
    public static void getCarListBuyNow(String token, String ids, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Sends the same fields as getPresentFromCarList; only act differs, "8" against "6".
        params.put("act","8");
        params.put("token", "" + token);
        params.put("ids", "" + ids);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallShoppingCart.php", params, listener);
    }

    //赠送礼品
    public static void placeOrder( String token, String carts, String gifts, String giverName, String recipients, String wishes, RequestListener listener) {
        RequestParams params = new RequestParams();
        // This endpoint serves the order, gift-box, exchange and payment calls below, each picked
        // by act. Its act values don't follow any sequence, so check the ones already in use
        // before adding a new one.
        params.put("act","1");
        params.put("token", "" + token);
        // carts, gifts, giverName, recipients and wishes are each one string. Any list inside them
        // is built by the caller, and a null one is sent as "null".
        params.put("carts", "" + carts);
        params.put("gifts", "" + gifts);
        params.put("giverName", "" + giverName);
        params.put("recipients", "" + recipients);
        params.put("wishes", "" + wishes);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //获赠-赠送列表
    public static void getMyGivenPresent(String token, int page, int pageSize, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "2" pages through one list with the caller's page and pageSize. getMyReceivePresent
        // uses act "6" with the same paging fields.
        params.put("act", "2");
        params.put("token","" + token);
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //赠送-礼品详情
    public static void getGiverOrderDetail(String token, String orderNo, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "3");
        params.put("token","" + token);
        // The order number goes under "orderNo" here. The receiver-side calls
        // getReceiveOrderDetail, receivePresent and delReceivePresent send it under "tn" instead.
        params.put("orderNo",orderNo+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //获赠-删除订单（赠送者）
    public static void delGiverPresent(String token, String orderNo, RequestListener listener) {
        RequestParams params = new RequestParams();
        // The delete calls use act "22" here, "21" in delReceivePresent and "23" in delGetPresent.
        // Each uses its own key for the order number.
        params.put("act", "22");
        params.put("token","" + token);
        params.put("orderNo",orderNo+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //获赠-接收列表
    public static void getMyReceivePresent(String token, int page, int pageSize, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "6");
        params.put("token","" + token);
        // "orderType" is always "0". No argument feeds it.
        params.put("orderType","0");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //赠品接收-礼品详情
    public static void getReceiveOrderDetail(String token, String orderNo, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "7");
        params.put("token","" + token);
        // The order number is sent under "tn", not "orderNo".
        params.put("tn", orderNo + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //我的接收-领取礼品
    public static void receivePresent(String token, String orderNo, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "8");
        params.put("token","" + token);
        // Act "8", with the order number again under "tn".
        params.put("tn",orderNo+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //获赠-删除订单（接收者）
    public static void delReceivePresent(String token, String orderNo, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "21");
        params.put("token","" + token);
        // Adding "" on both sides gives the same text as once, so a null orderNo is still sent as
        // "null".
        params.put("tn","" + orderNo+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //我的礼品盒
    public static void getMyPresent(String token, int page, int pageSize, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "9" pages with the caller's page and pageSize, like the other list calls on this
        // endpoint.
        params.put("act", "9");
        params.put("token","" + token);
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //礼品兑换
    public static void exchangePresent(String token, int id, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "10");
        params.put("token","" + token);
        // The int id is sent as its decimal text under "id".
        params.put("id",id+  "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //领取礼品
    public static void getPresent(String token, int id, String gifts, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "15");
        params.put("token","" + token);
        // The int parameter id is sent under "consigneeId", and gifts is sent as given text.
        params.put("consigneeId", id+"");
        params.put("gifts", gifts+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //兑换券列表
    public static void getMyGetPresent(String token, int page, int pageSize, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "17" lists one page, with the paging values as decimal text.
        params.put("act", "17");
        params.put("token", "" + token);
        params.put("page", "" + page);
        params.put("pageSize","" + pageSize);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }

    /**
     * 获兑换-兑换券详情
     */
    public static void getGetOrderDetail(String token, String orderNo, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "18" sends the order number under "orderNo", like getGiverOrderDetail.
        params.put("act", "18");
        params.put("token","" + token);
        params.put("orderNo", orderNo+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }

    /**
     * 获兑换-删除订单（接收者）
     */
    public static void delGetPresent(String token, String orderNo, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "23" deletes by "orderNo". delReceivePresent deletes by "tn" instead.
        params.put("act", "23");
        params.put("token","" + token);
        params.put("orderNo",orderNo+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //得到配置文件
    public static void getWishCode(String token, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "12" sends only the token and pf.
        params.put("act","12");
        params.put("token", "" + token);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }


    /**
     * 收货地址-添加
     */
    public static void addAddress(String token, int locationId, String consignee, String address, String postCode, String phone, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Address calls share this endpoint. Act "1" adds, "2" edits, "3" deletes, "4" sets the
        // default, "5" lists and "6" fetches the default.
        params.put("act", "1");
        params.put("token","" + token);
        params.put("locationId", locationId+"");
        params.put("consignee", consignee+"");
        // "linkman" is always sent as an empty string. No argument feeds it.
        params.put("linkman", "");
        params.put("address", address+"");
        params.put("postCode", postCode+"");
        params.put("phone", phone+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallConsignee.php", params, listener);
    }
    /**
     * 收货地址-修改
     */
    public static void editAddress(String token, int id,int locationId, String consignee, String address, String postCode, String phone, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act", "2");
        params.put("token","" + token);
        // Sends the same fields as addAddress, plus the entry's "id".
        params.put("id",id+  "");
        params.put("locationId", locationId+"");
        params.put("consignee", consignee+"");
        params.put("linkman", "");
        params.put("address", address+"");
        params.put("postCode", postCode+"");
        params.put("phone", phone+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallConsignee.php", params, listener);
    }
    /**
     * 收货地址-删除
     */
    public static void delAddress(String token,int id, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "3" needs only the token and the entry id.
        params.put("act","3");
        params.put("token","" + token);
        params.put("id",id+  "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallConsignee.php", params, listener);
    }
    /**
     * 收货地址-设置默认
     */
    public static void setDefaultAddress(String token,int id, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "4" takes the same two fields as delAddress; only act differs.
        params.put("act", "4");
        params.put("token","" + token);
        params.put("id",id+  "");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallConsignee.php", params, listener);
    }
    /**
     * 收货地址-列表
     */
    public static void getAddress( String token, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "5" sends no paging fields, only the token.
        params.put("act", "5");
        params.put("token","" + token);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallConsignee.php", params, listener);
    }

    /**
     * 收货地址-默认地址
     */
    public static void getDefaultAddress( String token, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "6" sends only the token, like getAddress.
        params.put("act", "6");
        params.put("token","" + token);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonMallConsignee.php", params, listener);
    }
    //添加提现账号
    public static void addCashType(String token, int methodType, String payee, String account, String bank, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "11" on the personal endpoint. methodType is sent as its decimal text.
        params.put("act","11");
        params.put("token", "" + token);
        params.put("methodType",methodType+"");
        params.put("payee",payee+"");
        params.put("account",account+"");
        // A null payee, account or bank is sent as the text "null".
        params.put("bank",bank+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }
    //提现账号列表
    public static void getCashTypeList(String token, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "13" sends only the token.
        params.put("act","13");
        params.put("token", "" + token);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }
    //账户提现 账户余额
    public static void getBalance(String token, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "14" sends only the token.
        params.put("act","14");
        params.put("token", "" + token);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }
    //提现账户
    public static void getCashType(String token, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "15" sends only the token.
        params.put("act","15");
        params.put("token", "" + token);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }
    //删除提现账户
    public static void delCashType(String token, int methodId, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act","16");
        params.put("token", "" + token);
        // The method id goes under "id" here. cash sends a method id under "mid" instead.
        params.put("id",methodId+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }
    //提现
    public static void cash(String token, int methodId, String money, String password, RequestListener listener) {
        RequestParams params = new RequestParams();
        // money is a String, so the amount is sent exactly as the caller formats it, for example
        // "10.50". There is no numeric check here, and the password goes under "p".
        params.put("act","17");
        params.put("token", "" + token);
        params.put("mid",methodId+"");
        params.put("m",money+"");
        params.put("p",password+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }
    //提现列表
    public static void getCashList(String token, int page, int pageSize, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act","18");
        params.put("token", "" + token);
        params.put("page", page+"");
        // Act "18" pages with the caller's page and pageSize as text.
        params.put("pageSize",pageSize+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonUserPersonal.php", params, listener);
    }
    //获取验证码
    public static void getCodePay(String token, String phone, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "3" on the code endpoint. Unlike the two other code requests it also sends the
        // token.
        params.put("act","3");
        params.put("token", "" + token);
        params.put("m",phone+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonSmsCaptcha.php", params, listener);
    }
    //检查验证码
    public static void checkCodePay(String token, String phone, String code, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Checks the code on the pay-password endpoint with act "2". setCodePay is act "3" on the
        // same endpoint.
        params.put("act","2");
        params.put("token", token+"");
        params.put("m",phone+"");
        params.put("vcode",code+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonSettingPayPassword.php", params, listener);
    }
    //设置支付密码
    public static void setCodePay(String token, String code, String password, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("act","3");
        params.put("token",token+"");
        // The token uses the + "" idiom, but code and password are put as given, so a null code or
        // password is not turned into "null".
        params.put("vcode",code);
        params.put("password", password);
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonSettingPayPassword.php", params, listener);
    }
    //支付信息列表
    public static void getPayList(String token,String orderNo, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "4" sends the token and the order number under "orderNo".
        params.put("act","4");
        params.put("token", token+"");
        params.put("orderNo", orderNo+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //余额支付
    public static void payByBalance(String token,String orderNo,String password,int methodId, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Payment calls here send orderNo and methodId and differ by act: "5" here, "31" in
        // payByWX and "14" in payByAlipay.
        params.put("act","5");
        params.put("token", token+"");
        params.put("orderNo", orderNo+"");
        // Only this payment call also sends a password, under "p". A null password becomes "null".
        params.put("p","" + password);
        params.put("methodId",methodId+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //微信支付
    public static void payByWX(String token, String orderNo,int methodId, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Sends the same fields as payByAlipay, with act "31" instead of "14".
        params.put("act","31");
        params.put("token", token+"");
        params.put("orderNo", orderNo+"");
        params.put("methodId",methodId+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //支付宝支付
    public static void payByAlipay(String token, String orderNo,int methodId, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Act "14". Apart from act, this request carries the same fields as payByWX.
        params.put("act","14");
        params.put("token", token+"");
        params.put("orderNo", orderNo+"");
        params.put("methodId",methodId+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonGify.php", params, listener);
    }
    //意见反馈
    public static void setOpinion(String token, String content, RequestListener listener) {
        RequestParams params = new RequestParams();
        // The feedback text is sent as one "content" field. A null content becomes "null".
        params.put("act","1");
        params.put("token", token+"");
        params.put("content", content+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonFeedback.php", params, listener);
    }
    //赞赏接口

public static void praise(String token, String flag, RequestListener listener) {
        RequestParams params = new RequestParams();
        // praise and praiseInfo share this endpoint. Act "1" here and act "2" there, and both send
        // flag as given text.
        params.put("act","1");
        params.put("token", token+"");
        params.put("flag", flag+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonPraise.php", params, listener);
    }
//赞赏信息

    public static void praiseInfo(String token, String flag, RequestListener listener) {
        RequestParams params = new RequestParams();
        // Same fields as praise; only act "2" differs.
        params.put("act","2");
        params.put("token", token+"");
        params.put("flag", flag+"");
        params.put("pf", "2");
        RequestManager.post("http://www.gift-app.example/SgApp/client/User/JsonPraise.php", params, listener);
    }
}
