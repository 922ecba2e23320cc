/*
 * Empty EventBus event that InitRequest posts when the network is unreachable or after an
 * auto-login succeeds.
 */
package com.dranonex.framework.login;

public class AutoLoginBean {
}
