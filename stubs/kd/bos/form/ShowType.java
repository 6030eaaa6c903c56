// Stand-in of the host platform (kd.bos): how a form is shown.
package kd.bos.form;

public enum ShowType {
    Floating, MainNewTabPage
}
