/*
 * Empty abstract base; subclasses supply PSJsonInterface's context and module accessors and may
 * override its flow methods.
 */
package com.garbeno.integration.util;

public abstract class PSJsonAbsConvertor implements PSJsonInterface {

}
