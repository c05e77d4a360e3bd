/*
 * Adds no fields or behaviour to BaseResponseWrapper; the type alone marks the registration reply,
 * and its inherited status field carries the whole result.
 */
package co.quadetor.app.api.wrappers;

/**
 * Response to registering the device's push key. Only the base request fields are parsed, so the
 * status alone tells whether the registration succeeded. ApiService reads it in place and never
 * puts it in a Bundle, so it has no parcel members of its own.
 */
public class RegisterDeviceResponseWrapper extends BaseResponseWrapper {

  public RegisterDeviceResponseWrapper(){
  }
}
