/*
 * Offers a minimal javax.print PrintService over a Pageable and the owning PrintWizardDialog2. Its
 * main job is createPrintJob, which hands out a PageablePrintJob built around this service, so the
 * job can reach the package-visible fields. Status lookups report that the service is accepting
 * jobs and idle. Most other attribute and flavor queries return null, all three support checks
 * return true, and listener registration does nothing.
 */
package com.gallarel.dlog;

final class PageablePrintService implements javax.print.PrintService {
	/**
	 * Not final, unlike owner, so code in this package can swap the Pageable after construction.
	 */
	java.awt.print.Pageable pageable;
	final PrintWizardDialog2 owner;

	public PageablePrintService(PrintWizardDialog2 owner, java.awt.print.Pageable pageable) {
		this.owner = owner;
		this.pageable = pageable;
	}

	public final void addPrintServiceAttributeListener(javax.print.event.PrintServiceAttributeListener printserviceattributelistener) {
	}

	public final javax.print.DocPrintJob createPrintJob() {
		return new PageablePrintJob(this);
	}

	/**
	 * The match uses equals on the class, so only these two exact categories get an answer, and
	 * any other class, including a subclass, falls through to null.
	 */
	public final javax.print.attribute.PrintServiceAttribute getAttribute(Class class1) {
		if (class1.equals(javax.print.attribute.standard.PrinterIsAcceptingJobs.class))
			return javax.print.attribute.standard.PrinterIsAcceptingJobs.ACCEPTING_JOBS;
		if (class1.equals(javax.print.attribute.standard.PrinterState.class))
			return javax.print.attribute.standard.PrinterState.IDLE;
		else
			return null;
	}

	public final javax.print.attribute.PrintServiceAttributeSet getAttributes() {
		return null;
	}

	public final Object getDefaultAttributeValue(Class class1) {
		return null;
	}

	/**
	 * Gives a fixed label, the simple class name, rather than the name of a device.
	 */
	public final String getName() {
		return getClass().getSimpleName();
	}

	public final javax.print.ServiceUIFactory getServiceUIFactory() {
		return null;
	}

	public final Class[] getSupportedAttributeCategories() {
		return null;
	}

	public final Object getSupportedAttributeValues(Class class1, javax.print.DocFlavor docflavor, javax.print.attribute.AttributeSet attributeset) {
		return null;
	}

	public final javax.print.DocFlavor[] getSupportedDocFlavors() {
		return null;
	}

	public final javax.print.attribute.AttributeSet getUnsupportedAttributes(javax.print.DocFlavor docflavor, javax.print.attribute.AttributeSet attributeset) {
		return null;
	}

	public final boolean isAttributeCategorySupported(Class class1) {
		return true;
	}

	public final boolean isAttributeValueSupported(javax.print.attribute.Attribute attribute, javax.print.DocFlavor docflavor, javax.print.attribute.AttributeSet attributeset) {
		return true;
	}

	public final boolean isDocFlavorSupported(javax.print.DocFlavor docflavor) {
		return true;
	}

	public final void removePrintServiceAttributeListener(javax.print.event.PrintServiceAttributeListener printserviceattributelistener) {
	}

}
