/*
 * Plain holder for one purchase; brarozaMM builds it in requestPay and reads it when creating the
 * order and when reporting results.
 */
package com.calvemex.braroza;

/**
 * 商品Item
 *
 */
public class PayItem {
	public PayItem(String _orderId,String _goodsName,int _goodsId,int _goodsPrice,int _goodsNum){
		this.orderId=_orderId;
		this.goodsId=_goodsId;
		this.goodsName=_goodsName;
		this.goodsNum=_goodsNum;
		this.goodsPrice=_goodsPrice;
	}
	
	public int goodsId = 0; 		//商品ID
	public int goodsPrice = 1; 	//商品价格
	public int goodsNum = 1; 	    //商品数量
	public String goodsName = ""; 	//商品名称
	public String orderId = "";     //订单
}
