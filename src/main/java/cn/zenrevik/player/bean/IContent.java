/*
 * Three String accessors (getInfo, getSonger and getName), with no other members.
 */
package cn.zenrevik.player.bean;

public interface IContent {


    String getInfo();

    String getSonger();

    String getName();

}
