/*
 * Simple holder for one shop item: id, subject, body text and a float price, all public and
 * mutable.
 */
package com.priratix.mahjong;

public class ShopItem {
	public String _id = "";
	public String _subject = "";
	public String _body = "";
	public float _price = 0;

	public ShopItem(String id, String subject, String body, float price) {
		_id = id;
		_subject = subject;
		_body = body;
		_price = price;
	}
}
