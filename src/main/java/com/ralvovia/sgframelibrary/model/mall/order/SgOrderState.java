package com.ralvovia.sgframelibrary.model.mall.order;

import com.ralvovia.sgframelibrary.frame.SgBitFlag;

/**
 * Each flag is a distinct power of two, so several can be set in one state value. OS_SIGN_MASK is
 * 2^14 - 1 and covers every flag below OS_REFUND_SELLER (16384). OS_STATE_MASK is 2^17 - 1 and
 * reaches OS_CLOSE_SELLER (65536) but not OS_DELIVERY_SMS_NOTIFICATION (131072). OS_MASK is 2^20 -
 * 1.
 */
public class SgOrderState {
    //普通付款
    public static final int OS_PAY = 2;
    //发货
    public static final int OS_DELIVER = 4;
    //到货
    public static final int OS_ARRIVE = 8;
    //收货
    public static final int OS_RECEIPT = 16;
    //退货
    public static final int OS_RETURN = 32;
    //退货收货
    public static final int OS_RETURN_RECEIPT = 64;
    //Return Agree
    public static final int OS_RETURN_AGREE = 128;
    //Return Refuse
    public static final int OS_RETURN_REFUSE = 256;
    //评价检查
    public static final int OS_EVALUATION = 512;
    //评价完成
    public static final int OS_EVALUATION_COMPLETE = 1024;
    //交易完成
    public static final int OS_COMPLETE = 2048;
    //货到付款
    public static final int OS_CASHONDELIVERY = 8192;
    //用户交易关闭/Closed
    public static final int OS_CLOSE_USER = 32768;
    //商家交易关闭/Closed
    public static final int OS_CLOSE_SELLER = 65536;
    //退款
    public static final int OS_REFUND_SELLER = 16384;
    //发货短信通知
    public static final int OS_DELIVERY_SMS_NOTIFICATION = 0x00020000;
    /**
     * 订单状态有效 16383
     */
    public static final int OS_SIGN_MASK = 16383;
    /**
     * 订单状态掩码
     */
    public static final int OS_MASK = 1048575;
    /**
     * 订单状态掩码
     */
    public static final int OS_STATE_MASK = 131071;







    /**
     * 关闭
     * @param iState
     * @return
     */
    public static boolean isClose(int iState){
        // True when the check on either OS_CLOSE_USER or OS_CLOSE_SELLER is true.
        return SgBitFlag.Is(iState , OS_CLOSE_USER) || SgBitFlag.Is(iState , OS_CLOSE_SELLER);
    }

    /**
     * 货到付款
     * @param iState
     * @return
     */
    public static boolean isCashOnDelivery(int iState){
        // Cash on delivery uses its own flag, separate from OS_PAY.
        return SgBitFlag.Is(iState , OS_CASHONDELIVERY);
    }

    /**
     * 付款
     * @param iState
     * @return
     */
    public static boolean isPay(int iState){
        return SgBitFlag.Is(iState , OS_PAY);
    }

    /**发货
     * @param iState
     * @return
     */
    public static boolean isDeliver(int iState){
        return SgBitFlag.Is(iState , OS_DELIVER);
    }

    /**
     * 到货
     * @param iState
     * @return
     */
    public static boolean isArrive(int iState){
        return SgBitFlag.Is(iState , OS_ARRIVE);
    }

    /**
     * 收货
     * @param iState
     * @return
     */
    public static boolean isReceipt(int iState){
        return SgBitFlag.Is(iState , OS_RECEIPT);
    }

    /**
     * 退货
     * @param iState
     * @return
     */
    public static boolean isReturn(int iState){
        return SgBitFlag.Is(iState , OS_RETURN);
    }

    /**
     * 退货同意
     * @param iState
     * @return
     */
    public static boolean isReturnAgree(int iState){
        return SgBitFlag.Is(iState , OS_RETURN_AGREE);
    }

    /**
     * 退货拒绝
     * @param iState
     * @return
     */
    public static boolean isReturnRefuse(int iState){
        return SgBitFlag.Is(iState , OS_RETURN_REFUSE);
    }

    /**
     * 评价
     * @param iState
     * @return
     */
    public static boolean isEvaluation(int iState){
        return SgBitFlag.Is(iState , OS_EVALUATION);
    }

    /**
     * 评价完成
     * @param iState
     * @return
     */
    public static boolean isEvaluationComplete(int iState){
        return SgBitFlag.Is(iState , OS_EVALUATION_COMPLETE);
    }

    /**
     * 完成
     * @param iState
     * @return
     */
    public static boolean isComplete(int iState){
        return SgBitFlag.Is(iState , OS_COMPLETE);
    }

    /**
     * 退款
     * @param iState
     * @return
     */
    public static boolean isRefundSeller(int iState){
        // OS_REFUND_SELLER is the one flag outside OS_SIGN_MASK besides the close and SMS flags.
        return SgBitFlag.Is(iState , OS_REFUND_SELLER);
    }
    
    
}
