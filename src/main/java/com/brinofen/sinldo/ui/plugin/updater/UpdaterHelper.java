package com.brinofen.sinldo.ui.plugin.updater;

/** 
 * @Description: 程序版本更新助手 
 */
public class UpdaterHelper {

}
