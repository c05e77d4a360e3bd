/*
 * Empty base class extended by AuthorizationStruct and CommentStruct; it adds nothing.
 */
package co.quadetor.app.structs;

public class BaseStruct {
}
