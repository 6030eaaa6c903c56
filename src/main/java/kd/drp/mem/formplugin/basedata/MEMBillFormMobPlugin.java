package kd.drp.mem.formplugin.basedata;

import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * 移动端单据插件基类
 */
public class MEMBillFormMobPlugin extends AbstractMobFormPlugin {
}
