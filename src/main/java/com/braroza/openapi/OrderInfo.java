/*
 * Holds one purchase: goods id, unit price, quantity, name and an app-defined parameter, which
 * initOrderParam sends to the pay endpoints; coinType defaults to the first coin constant.
 */
package com.braroza.openapi;

public class OrderInfo {
	public static final int COIN_TYPE_GLODEN_LEAVE = 1;//金叶
	public static final int COIN_TYPE_GREEN_LEAVE = 2;//绿叶
	public int goodsId;
	public int goodsPrice;
	public int goodsNum = 1;
	public String goodsName;
	public String appParameter;
	
	public int coinType = COIN_TYPE_GLODEN_LEAVE;// 币种 
	public OrderInfo(int goodsId, int goodsPrice, int goodsNum,
			String goodsName, String appParameter){
		this.goodsId = goodsId;
		this.goodsPrice = goodsPrice;
		this.goodsNum = goodsNum;
		this.goodsName = goodsName;
		this.appParameter = appParameter;
	}
}
