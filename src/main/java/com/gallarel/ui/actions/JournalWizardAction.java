/*
 * Builds the journal export wizard and tags its result as a journal export. createWizard lines up
 * welcome, page choice, JPEG quality, export location and summary, giving the JOURNAL type to each
 * page that takes one; finished adds that type to the settings map and then hands it to the book
 * wizard's finishing.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.wizard.BookSummary;
import com.gallarel.dlog.wizard.BookWelcome;
import com.gallarel.dlog.wizard.ExportLocation;
import com.gallarel.dlog.wizard.JpegQuality;
import com.gallarel.dlog.wizard.PageChooser;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.util.Res;

import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Shares a journal-size project as a printed journal: the book wizard's export with journal pages.
 */
@SuppressWarnings("serial")
public class JournalWizardAction extends BookWizardAction {

    public JournalWizardAction() {
        super(Res.get("Item_Share_Journal"));
    }

    @Override
    public Wizard createWizard() {
        ExportJpegImagesWorker.ExportType type = ExportJpegImagesWorker.ExportType.JOURNAL;
        WizardPage[] pages = new WizardPage[] { new BookWelcome(), new PageChooser(type), new JpegQuality(),
                new ExportLocation(type), new BookSummary(type) };
        return WizardPage.createWizard(pages);
    }

    @Override
    public void finished(Object settings) {
        ((Map) settings).put("ExportType", ExportJpegImagesWorker.ExportType.JOURNAL);
        // The type is stored before super.finished runs, so the inherited finishing already sees
        // JOURNAL; settings must be a Map, or the cast fails.
        super.finished(settings);
    }
}
