/*
 * Opens a modal Swing color chooser dialog from the constructor and keeps the color picked with
 * OK, which getColor() then returns. Waiter sleeps half a second on whatever thread runs it and
 * then queues a Poker on the event thread. Poker revalidates and repaints a chooser and repaints
 * its dialog. CustomPane is a two-label panel whose labels follow its foreground color.
 */
package com.lanrevel.fevgdi.colorpicker;

import com.lanrevel.fevmain.FevLocalMain;
import com.lanrevel.object.FevObject;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FevColorPicker extends FevObject
{
  /**
   * Stays null until the OK button's listener runs, so a cancelled or closed dialog leaves
   * getColor() returning null.
   */
  private Color color;
  public static class Waiter implements Runnable
  {
     private JColorChooser colorChooser;
     private JDialog dialog ;

     public Waiter(JColorChooser chooser, JDialog dialog)
     {
       colorChooser = chooser;
       this.dialog = dialog;
     }

     @Override
     public void run()
     {
       try
       {
         // An interrupted sleep is ignored and the repaint is queued anyway.
         Thread.sleep(500);
       }
       catch (InterruptedException e)
       {

       }
       Poker poker = new Poker(colorChooser, dialog);
       SwingUtilities.invokeLater(poker);
     }

  }



  public static class Poker implements Runnable
  {
    private JColorChooser colorChooser;
    private JDialog dialog ;

    public Poker(JColorChooser chooser, JDialog dialog)
    {
      colorChooser = chooser;
      this.dialog = dialog;
    }

    @Override
    public void run()
    {
      colorChooser.revalidate();
      colorChooser.repaint();
      dialog.getContentPane().repaint();
      dialog.repaint();

    }

  }





  public FevColorPicker()
  {
    FevLocalMain localMain = FevLocalMain.getLocalMain();
    localMain.getFevLocalFrame();

    JColorChooser chooser = new JColorChooser();
    JDialog d = JColorChooser.createDialog(null, "Choose Color", true, chooser, new ActionListener()
    {
       @Override
       public void actionPerformed(ActionEvent e)
       {
         color = chooser.getColor();
       }
    },
    null);

    d.pack();
    d.validate();
    d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // Because the dialog is modal, this call blocks until the dialog closes, so color is already
    // set, or still null, when the constructor returns.
    d.setVisible(true);


  }

  public class CustomPane extends JPanel
  {
    JLabel previewLabel;
    JLabel backgroundLabel;

    public CustomPane()
    {
      super(new GridLayout(0,1));
      previewLabel = new JLabel("This is a custom preview pane", JLabel.CENTER);
      backgroundLabel = new JLabel("This label previews the background", JLabel.CENTER);
      backgroundLabel.setOpaque(true);

      add(previewLabel);
      add(backgroundLabel);
    }

    @Override
    public void setForeground(Color c)
    {
      super.setForeground(c);
      // Guards the setForeground call that JPanel construction can make before the labels exist,
      // and the new foreground color also becomes the background label's background.
      if (previewLabel != null)
      {
        previewLabel.setForeground(c);
        backgroundLabel.setBackground(c);
      }
    }
  }


  public Color getColor()
  {
    return color;
  }



}
