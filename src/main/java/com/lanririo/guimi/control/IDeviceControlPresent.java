/*
 * Empty interface that the device-control presenter implements, declaring no methods.
 */
package com.lanririo.guimi.control;

public interface IDeviceControlPresent {

}
