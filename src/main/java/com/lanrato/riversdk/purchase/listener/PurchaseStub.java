package com.lanrato.riversdk.purchase.listener;

/*
 * 占位用
 */

public class PurchaseStub {
}
