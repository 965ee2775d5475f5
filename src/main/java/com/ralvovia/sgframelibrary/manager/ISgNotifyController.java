/*
 * Contract for a controller that answers a notify call named by an id string and carrying two free
 * arguments.
 */
package com.ralvovia.sgframelibrary.manager;

/**
 * notify接口
 */
public interface ISgNotifyController extends ISgController{

    Object notify(String notifyId,Object param1,Object param2);
}
