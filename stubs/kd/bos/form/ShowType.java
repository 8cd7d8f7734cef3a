/* Host stand-in: how a form is shown. */
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, Floating, InContainer, NewWindow, NonModal, InCurrentForm
}
