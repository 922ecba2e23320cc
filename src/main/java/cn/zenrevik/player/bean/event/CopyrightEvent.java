/*
 * Field-less event class; an instance carries no data beyond its type.
 */
package cn.zenrevik.player.bean.event;

public class CopyrightEvent {
    public CopyrightEvent() {
    }
}
