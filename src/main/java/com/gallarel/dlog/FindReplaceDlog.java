/*
 * Runs an interactive find-and-replace over the text of JDOM elements named content, walking a
 * component's element tree recursively. The dialog is modal. processTextElements shows it at each
 * match, and its setVisible(true) call returns once actionPerformed has stored the pressed button
 * in action and hidden the dialog, or closeDialog has set canceled. The action and canceled fields
 * carry the user's choice from those handlers back into the search loop. Because action persists
 * across recursive calls, a choice made in one element governs how later elements are handled. All
 * matching goes through myIndexOf, which applies the case-sensitive and whole-word options.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdom.Element;

/**
 * Subclasses must supply setHeader; init is an empty hook they may override, and the constructor
 * calls it before any label, listener or layout is applied.
 */
public abstract class FindReplaceDlog extends JDialog implements ActionListener {

    /**
     * Starts true and is cleared only by actionPerformed for a non-Cancel button;
     * processTextElements reads it after each modal showing to tell a close or Cancel from a
     * button choice.
     */
    public boolean canceled = true;
    /**
     * Result codes of processTextElements: CHANGED if this element or a descendant had text
     * rewritten, CANCELED once the user closed the dialog.
     */
    public final int NOCHANGE = 0;
    public final int CHANGED = 1;
    public final int CANCELED = 2;

    // values of action chosen by the buttons
    private static final int FIND = 2;
    private static final int REPLACE_ALL = 3;
    private static final int REPLACE = 4;
    private static final int REPLACE_AND_FIND = 5;

    /**
     * Its starting value CHANGED (1) matches none of the action codes, so processTextElements does
     * nothing until a button sets FIND or REPLACE_ALL.
     */
    private int action = CHANGED;
    private JTextArea contentArea = new JTextArea();

    abstract public void setHeader(String text, String subText, Icon icon);
    private JButton replaceButton = new JButton();
    private JButton replaceAllButton = new JButton();
    private JButton replaceAndFindButton = new JButton();
    private JButton findButton = new JButton();
    private JButton cancelButton = new JButton();
    private JTextField findField = new JTextField();
    private JTextField replaceField = new JTextField();
    private JCheckBox caseSensitiveBox = new JCheckBox();
    private JCheckBox wholeWordBox = new JCheckBox();
    protected String headerText;

    public FindReplaceDlog( Frame parent ) {
        super( parent, true );

        try {
            final FindReplaceDlog dialog = this;
            this.setTitle(Res.get("AppName"));
            dialog.setResizable(false);
            dialog.init();
            dialog.addWindowListener(
            new WindowAdapter() {

                @Override
                public final void windowClosing( WindowEvent event ) {
                    // Closing the window counts as Cancel.
                    dialog.closeDialog();
                }
            });
            JPanel theContentPane = new JPanel( new java.awt.GridBagLayout());
            JPanel findRepPanel = new JPanel( new java.awt.GridBagLayout());

            KeyAdapter keyListener = new KeyAdapter() {

                @Override
                public final void keyReleased( KeyEvent event ) {
                    // Re-evaluated on every key release in either field: Find needs non-empty
                    // search text, and Replace All also needs replacement text that differs from
                    // it, so find "cat" with replace "cat" leaves Replace All disabled.
                    boolean findOK = false, replaceOK = false;
                    if( dialog.findField.getText().length() > 0) {
                        findOK = true;
                    }
                    if( !dialog.replaceField.getText().equals( dialog.findField.getText() )) {
                        replaceOK = true;
                    }


                    dialog.findButton.setEnabled(findOK);
                    dialog.replaceAllButton.setEnabled( findOK && replaceOK );
                }
            };
            JLabel findLbl = new JLabel(Res.get("FindLbl"));
            dialog.findField.addKeyListener(keyListener);
            JLabel replaceLbl = new JLabel(Res.get("ReplaceLbl"));
            dialog.replaceField.addKeyListener(keyListener);

            dialog.caseSensitiveBox.setText(Res.get("CaseSensitiveLbl"));
            dialog.wholeWordBox.setText(Res.get("MatchWholeWord"));

            dialog.contentArea.setEditable(false);
            dialog.contentArea.setLineWrap(true);
            dialog.contentArea.setWrapStyleWord(true);

            dialog.replaceButton.setText( Res.get( "Replace" ));
            dialog.replaceButton.addActionListener(dialog);
            // Replace and Replace and Find stay disabled until processTextElements has shown a
            // match.
            dialog.replaceButton.setEnabled(false);

            dialog.replaceAllButton.setText( Res.get( "ReplaceAll" ));
            dialog.replaceAllButton.addActionListener(dialog);
            dialog.replaceAllButton.setEnabled(false);

            dialog.replaceAndFindButton.setText( Res.get( "ReplaceAndFind" ));
            dialog.replaceAndFindButton.addActionListener(dialog);
            dialog.replaceAndFindButton.setEnabled(false);

            dialog.findButton.setText( Res.get( "Find" ));
            dialog.findButton.addActionListener( dialog );
            dialog.findButton.setEnabled( false );

            dialog.cancelButton.setText( Res.get( "Cancel" ));
            dialog.cancelButton.addActionListener( dialog );

            JPanel buttonPanel = new JPanel( new java.awt.GridLayout( 5, 1 ));

            buttonPanel.add( dialog.replaceButton );
            buttonPanel.add( dialog.replaceAllButton );
            buttonPanel.add( dialog.replaceAndFindButton );
            buttonPanel.add( dialog.findButton );
            buttonPanel.add( dialog.cancelButton );

            findRepPanel.add( findLbl, new GridBagConstraints( 0, 0, 1, 1, 0, 0
                    , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 10, 10, 0, 10 ), 0, 0 ));
            findRepPanel.add( dialog.findField, new GridBagConstraints( 0, 1, 1, 1, 1, 0
                    , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 6, 10, 0, 10 ), 280, 0 ));
            findRepPanel.add( replaceLbl, new GridBagConstraints( 0, 2, 1, 1, 0, 0
                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 10, 0, 10 ), 0, 0 ));
            findRepPanel.add( dialog.replaceField, new GridBagConstraints( 0, 3, 1, 1, 1, 0
                    , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 6, 10, 0, 10 ), 280, 0 ));
            findRepPanel.add(dialog.caseSensitiveBox, new GridBagConstraints( 0, 4, 1, 1, 0, 0
                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 8, 10, 4, 10 ), 0, 0 ));
            findRepPanel.add(dialog.wholeWordBox, new GridBagConstraints( 0, 5, 1, 1, 0, 0
                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 8, 10 ), 0, 0 ));
            theContentPane.add(dialog.contentArea, new GridBagConstraints( 0, 1, 2, 1, 1, 1
                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 5, 5), 0, 30 ));
            theContentPane.add( findRepPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ));
            theContentPane.add( buttonPanel, new GridBagConstraints( 1, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 10, 0, 10, 10 ), 0, 0 ));
            dialog.contentArea.setBorder(BorderFactory.createLoweredBevelBorder());
            dialog.getContentPane().add( theContentPane, BorderLayout.CENTER );

            // the find button acts as the dialog's default button
            SetDialogDefault dialogDefaulter = new SetDialogDefault( dialog, dialog.findButton );
            // No button or check box takes focus, so keyboard focus stays in the two text fields.
            dialog.replaceButton.setFocusable(false);
            dialog.replaceAllButton.setFocusable(false);
            dialog.replaceAndFindButton.setFocusable(false);
            dialog.findButton.setFocusable(false);
            dialog.cancelButton.setFocusable(false);

            dialog.caseSensitiveBox.setFocusable(false);
            dialog.wholeWordBox.setFocusable(false);

            this.pack();
            this.setLocationRelativeTo( parent );
        } catch( Exception e ) {
            ErrorHandler.handleError( e );
        }
    }

    public void init() {
    }

    /**
     * Returns NOCHANGE, CHANGED or CANCELED for parent and its subtree. Only elements named
     * content are searched: their text is read once and written back with setText after a replace,
     * and their children are visited afterwards regardless of name.
     */
    public int processTextElements( ProjectComponent component, Element parent ) {
        int result = NOCHANGE;
        String content;
        if( parent.getName().equals("content") ) {

            content = parent.getText();
            String findText = findField.getText();

            int findLength = findText.length(), findIndex;
            findIndex = myIndexOf( content, findText, 0);

            // nested replaces caters for replace and find which starts by being in 'find' mode
            if( action == FIND ) {
                // Each pass shows one match and waits for the user; the loop ends when no match
                // remains or the chosen action is no longer FIND.
                while( action == FIND && findIndex != -1 ) {

                    int reducedTextLength = 60;
                    // Keeps up to 30 characters on each side of the match. For 200 characters of
                    // content with a 5-character match at 100: start = 30 and end = 135, so the
                    // excerpt is "..." plus characters 70 to 134.
                    int start = findIndex == 0 ? 0 : Math.min( findIndex, reducedTextLength/2 );
                    int end = Math.min( findIndex + reducedTextLength/2 + findLength, content.length() );

                    // get out only the bit we need to show to the user
                    String excerpt = (findIndex-start > 0 ? "..." : "") + content.substring( findIndex-start, end ) + (end < content.length() ? "..." : "");
                    contentArea.setText( excerpt );
                    // Searching from start skips any "..." prefix: in the example above the search
                    // begins at 30 and finds the match at 33, while a match at index 10 gives
                    // start 10, no prefix and offset 10.
                    int excerptIndex = myIndexOf( excerpt, findText, start);
                    contentArea.select( excerptIndex, excerptIndex + findLength  );
                    contentArea.requestFocus();

                    // now make sure the correct page is highlighted in the viewer

                    JList pageList = Builder.mainDialog.getPageTable().getJList();
                    // Selects the row at component's position among its parent's subcomponents,
                    // and scrolls only when another row was selected.
                    List subComponents = component.getParent().getSubComponents();
                    int compIndex = subComponents.indexOf( component );
                    if( compIndex != pageList.getSelectedIndex() ) {
                        pageList.setSelectedIndex( compIndex );
                        pageList.scrollRectToVisible( pageList.getCellBounds( compIndex, compIndex ));
                    }


                    replaceButton.setEnabled( true );
                    replaceAndFindButton.setEnabled( true );
                    findButton.setText( Res.get( "FindNext" ));
                    cancelButton.setText( Res.get( "Close" ));

                    // Blocks until actionPerformed or closeDialog hides the dialog; action and
                    // canceled then hold the user's choice.
                    this.setVisible( true ); // shown as modal
                    if( canceled ) {
                        result = CANCELED;
                        // CHANGED matches no branch below and ends the loop, so nothing more is
                        // changed.
                        this.action = CHANGED;
                    }
                    // Read after each showing, so edits to the replacement between matches take
                    // effect.
                    String replaceText = replaceField.getText();


                    if( action == FIND ) {
                        // Resumes just past the current match, so overlapping matches are skipped:
                        // in "aaa" with "aa", only index 0 is shown.
                        findIndex = myIndexOf( content, findText, findIndex+findLength );
                    } else if( action == REPLACE_AND_FIND  ) {
                        content = replaceOccurrence( content, findIndex, findText, replaceText );
                        parent.setText( content );

                        // Reverting to FIND shows the next match, searched from after the inserted
                        // text so that text is not matched again.
                        this.action = FIND;
                        findIndex = myIndexOf( content, findText, findIndex+replaceText.length() );
                        result = CHANGED;
                    } else if( action == REPLACE   ) {
                        // Replaces only this occurrence and returns. action stays REPLACE, which
                        // neither branch handles, so later content elements are left untouched.
                        parent.setText( replaceOccurrence( content, findIndex, findText, replaceText ));
                        canceled = true;
                        return CHANGED;
                    } else if( action == REPLACE_ALL  ) {
                        // action stays REPLACE_ALL, so later content elements take the branch
                        // below without prompting.
                        while( findIndex != -1 ) {
                            content = replaceOccurrence( content, findIndex, findText, replaceText );
                            // Resuming after the inserted text avoids re-matching it: replacing
                            // "a" with "ab" in "aa" gives "aba", then "abab", with searches
                            // resuming at 2 and then 4.
                            findIndex = myIndexOf( content, findText, findIndex+replaceText.length() );
                        }
                        parent.setText( content );
                        result = CHANGED;
                    }

                }
            } else if( action == REPLACE_ALL ) {
                // Reached when Replace All was chosen before this element was searched; every
                // match is replaced without showing the dialog.
                while( findIndex != -1 ) {
                    content = replaceOccurrence( content, findIndex, findText, replaceField.getText() );
                    findIndex = myIndexOf( content, findText, findIndex+replaceField.getText().length() );
                }
                parent.setText( content );
                result = CHANGED;
            }
        }

        // Children are visited in document order. A CANCELED result stops the visit before the
        // next child, and any child result other than NOCHANGE replaces the current one.
        List children = parent.getChildren();
        Iterator ite = children.iterator();
        while( ite.hasNext() ) {
            if( result == CANCELED ) {
                break;
            }
            int childResult;
            if(( childResult = processTextElements( component, (Element)ite.next() )) != NOCHANGE ) {
                result = childResult;
            }
        }

        return result;
    }

    // note this only replaces the first match at or after findMatch, not subsequent ones
    private String replaceOccurrence( String content, int findMatch, String findString, String replaceString ) {
        int index;
        // Re-running myIndexOf applies the same case and whole-word options as the search that
        // produced findMatch; if nothing matches there, content is returned unchanged.
        if(( index = myIndexOf( content, findString, findMatch)) >= 0 ) {
            StringBuffer str = new StringBuffer( content );
            str.replace( index, index + findString.length(), replaceString );
            return str.toString();
        }
        return content;
    }

    /**
     * Returns the start of the first match at or after start, or -1. The pattern is recompiled on
     * each call so the current check box states apply; start outside 0 to the text length makes
     * Matcher.find throw IndexOutOfBoundsException.
     */
    public int myIndexOf( String text, String findString, int start ) {
        int index = -1;
        int sensitivity = 0;
        if( !caseSensitiveBox.isSelected() ) {
            // With UNICODE_CASE, the case-insensitive match folds non-ASCII letters as well.
            sensitivity = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }
        // the search text is matched literally
        findString = Pattern.quote( findString );
        if( wholeWordBox.isSelected() ) {
            // \b requires a word boundary on both sides: "cat" then matches "a cat." at 2 but
            // nothing in "concat".
            findString = "\\b" + findString + "\\b";
        }
        Pattern pattern = Pattern.compile( findString, sensitivity );
        Matcher matcher = pattern.matcher( text );
        if( matcher.find(start) ) {
            index = matcher.start();
        }
        return index;
    }

    final void closeDialog() {

        // Setting canceled before hiding lets the waiting processTextElements see it when its
        // modal call returns.
        canceled = true;
        this.setVisible( false );
        this.dispose();
    }

    @Override
    public void actionPerformed( ActionEvent event ) {
        Object buttonPressed = event.getSource();
        if( buttonPressed == cancelButton ) {
            closeDialog();
            return;
        }
        // Locks the search text for the rest of the search, records the choice, and hides the
        // dialog so that control returns to processTextElements.
        canceled = false;
        this.findField.setEditable(false);
        if( buttonPressed == this.findButton ) {
            action = FIND;
            this.setVisible(false);
        } else if( buttonPressed == replaceButton ) {
            action = REPLACE;
            this.setVisible(false);
        } else if( buttonPressed == replaceAndFindButton ) {
            action = REPLACE_AND_FIND;
            this.setVisible(false);
        } else if( buttonPressed == replaceAllButton ) {
            action = REPLACE_ALL;
            this.setVisible(false);
        }
    }
}
