package com.ralvovia.sgframelibrary.manager;

/**
 * Controller 接口
 */
public interface ISgController {
}
