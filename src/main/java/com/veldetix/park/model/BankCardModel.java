/*
 * Serializable class with no fields, methods or behaviour of its own.
 */
package com.veldetix.park.model;

import java.io.Serializable;

public class BankCardModel implements Serializable{

}
