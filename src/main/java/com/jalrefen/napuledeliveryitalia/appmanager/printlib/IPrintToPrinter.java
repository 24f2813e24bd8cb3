package com.jalrefen.napuledeliveryitalia.appmanager.printlib;

/**
 * What to print on a WoosimPrnMng. printContent is called by the manager once the printer is
 * connected; printEnded is called by the implementation when its content has been queued.
 */
public interface IPrintToPrinter {

	void printContent(WoosimPrnMng printerMng);

	void printEnded(WoosimPrnMng printerMng);
}
