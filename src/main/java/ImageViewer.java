/*
 * Shows one image file full screen, centred, with keypad panning and an overlay you can toggle
 * that shows the name, the pixel size and a back label. It can also step to the previous or next
 * image entry in FileBrowser's list. The constructor loads the image and starts a thread whose
 * loop only moves a long file name sideways. paint calls repaint at its end, so the canvas keeps
 * redrawing and picks up new positions. Moving to another image first stops this viewer's loop
 * through the running flag, then builds a fresh viewer.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageViewer extends Canvas implements Runnable
{
    private String fileName, errorText, directory;
    private Image image;    
    /**
     * imageX and imageY are the image centre on screen, because drawing uses HCENTER and VCENTER;
     * textX is the left edge of the name.
     */
    private int screenWidth, screenHeight, textX, imageX, imageY, imageWidth, imageHeight, currentIndex;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private int fontHeight = font.getHeight();
    private boolean running;
    private InputStream inputStream;
    private FileConnection file;
    private Thread thread;    
    
    public ImageViewer(String d, String f)
    {  
        setFullScreenMode(true); 
        fileName = f;
        directory = d;
        running = true;
        errorText = "Ошибка открытия!"; 
        // Remembered so that the up and down keys can step through neighbouring list entries.
        currentIndex = FileBrowser.fileList.getSelectedIndex();
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Centres the name when it fits. When it is wider than the screen the value is negative
        // and run scrolls it.
        textX = (screenWidth - font.stringWidth(f)) / 2;
        imageX = screenWidth / 2;
        imageY = screenHeight / 2;
        //open image
        image = null;
        try
        {            
            // The URL is built from the folder path and the entry name, the same way FileBrowser
            // builds it.
            file = (FileConnection) Connector.open("file:///" + d + f,Connector.READ);
            inputStream = file.openInputStream();
            image = Image.createImage(inputStream);
            inputStream.close();
            file.close();
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            //start thread
            if(thread == null || !thread.isAlive())
            {
                thread = new Thread(this);
                thread.start();
            }          
        }
        catch (Exception err)
        {
            // With image null, drawImage in paint throws, and the red error text is drawn instead.
            image = null;
            if(inputStream != null)
            {
                try {inputStream.close();} catch(IOException ioe){}
            }            
            if(file != null)
            {            
                try {file.close();} catch(IOException ioe){}
            }
            Main.Error(err.toString());
        }
    }
    
    public final void run()
    {
        while(running)
        {
            // Moves the name 2 pixels per 20 ms tick, but only when it is wider than the screen;
            // once it has left fully on the left it restarts at the right edge. A 300-pixel name
            // on a 240-pixel screen starts at -30 and wraps once textX drops below -300.
            if(screenWidth < font.stringWidth(fileName)) textX -= 2;
            if(textX < -font.stringWidth(fileName)) textX = screenWidth;
            try
            {
                Thread.sleep(20);
            }
            catch (Exception exp){}
        }
    }

    public final void paint(Graphics g)
    {
        g.setFont(font);
        g.setColor(Main.backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        try
        {
            g.drawImage(image, imageX, imageY, Graphics.HCENTER | Graphics.VCENTER);
        }
        catch (Exception exp)
        {
            g.setColor(240, 0, 0);
            g.drawString(errorText, screenWidth / 2, screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
        }        
        // The flag lives in Main, so the choice carries over to the next viewer.
        if(Main.overlayVisible)
        {
            // Top and bottom bands are fontHeight + 1 pixels high; the bottom band gets the same
            // two colour triples in reverse order.
            StringEditorScreen.drawGradient(0, 20, 50, 0, 120, 150, g, 0, 0, screenWidth, fontHeight + 1);
            StringEditorScreen.drawGradient(0, 120, 150, 0, 20, 50, g, 0, screenHeight - fontHeight - 1, screenWidth, fontHeight + 1);
            g.setColor(255, 255, 255);
            g.drawString(fileName, textX, 0, Graphics.TOP | Graphics.LEFT);
            g.drawString(imageWidth + "x" + imageHeight, 4, screenHeight - fontHeight, Graphics.TOP | Graphics.LEFT);
            g.drawString("Назад", screenWidth - font.stringWidth("Назад") - 3, screenHeight - fontHeight, Graphics.TOP | Graphics.LEFT);
        }
        // Asking for another paint at the end of each paint keeps the screen redrawing, which is
        // how changes made by the thread and by keys appear.
        repaint();
    }

    private void openAt(int i)
    {
        // Ends this viewer's scrolling loop before the replacement starts its own.
        running = false;
        // The new viewer reads the list selection in its constructor, so the selection is moved
        // first.
        FileBrowser.fileList.setSelectedIndex(i, true);
        // The caller has already set fileName to the new entry.
        ImageViewer viewer = new ImageViewer(directory, fileName);
        Main.display.setCurrent(viewer);
    }

    public final void keyPressed(int keyCode)
    {
        String label;
        switch (keyCode)
        {
            case Canvas.KEY_POUND:
                Main.overlayVisible = !Main.overlayVisible;
                break;
            case Canvas.KEY_STAR:
                // Toggles only between black and white; any other value is left as it is.
                if(Main.backgroundColor == 0)
                {
                    Main.backgroundColor = 0xFFFFFF;
                    return;
                }
                else if (Main.backgroundColor == 0xFFFFFF)
                {
                    Main.backgroundColor = 0;
                    return;
                }
                break;
            case Canvas.KEY_NUM1:
                scrollUp();
                scrollLeft();
                return;
            case Canvas.KEY_NUM2:
                scrollUp();
                return;
            case Canvas.KEY_NUM3:
                scrollUp();
                scrollRight();
                return;
            case Canvas.KEY_NUM4:
                scrollLeft();
                return;
            case Canvas.KEY_NUM5:
                // Resets the image to the centre of the screen.
                imageX = screenWidth / 2;
                imageY = screenHeight / 2;
                return;
            case Canvas.KEY_NUM6:
                scrollRight();
                return;
            case Canvas.KEY_NUM7:
                scrollDown();
                scrollLeft();
                return;
            case Canvas.KEY_NUM8:
                scrollDown();
                return;
            case Canvas.KEY_NUM9:
                scrollRight();
                scrollDown();
                return;
            // Clears the image and the error text, stops the loop and shows the list again without
            // refreshing it.
            case -7: //right soft key
                errorText = "";
                running = false;
                image = null;                
                Main.display.setCurrent(FileBrowser.fileList);
                return;
            case -2:
                do //open next image file
                {
                    currentIndex++;
                    // Past the last entry it wraps to index 1, skipping ".." at index 0. The loop
                    // stops only on an entry named like an image; the image being shown is such an
                    // entry, so with only one image the loop comes back to it.
                    if(currentIndex > FileBrowser.fileList.size() - 1) currentIndex = 1;
                    label = FileBrowser.fileList.getString(currentIndex).toLowerCase();
                }
                while(!label.endsWith(".png") && !label.endsWith(".bmp") && !label.endsWith(".gif") && !label.endsWith(".jpg") && !label.endsWith(".jpeg"));
                fileName = FileBrowser.fileList.getString(currentIndex);
                openAt(currentIndex);
                return;
            case -1:
                do //open previous image file
                {
                    currentIndex--;
                    // Going below index 1 wraps to the last entry, so index 0 is never chosen.
                    if(currentIndex <= 0) currentIndex = FileBrowser.fileList.size() - 1;
                    label = FileBrowser.fileList.getString(currentIndex).toLowerCase();
                }
                while(!label.endsWith(".png") && !label.endsWith(".bmp") && !label.endsWith(".gif") && !label.endsWith(".jpg") && !label.endsWith(".jpeg"));
                fileName = FileBrowser.fileList.getString(currentIndex);
                openAt(currentIndex);
                return;                
        }
    }

    public final void keyRepeated(int keyCode)
    {
        // A held key repeats the same action as a single press.
        keyPressed(keyCode);
    }

    /**
     * Panning moves 20 pixels per step, only on an axis where the image is larger than the screen.
     * The centre is clamped so that no edge comes inside the screen. For a 400-pixel-tall image on
     * a 320-pixel screen, imageY starts at 160. Up stops at 200 (top edge at 0) and Down stops at
     * 120 (bottom edge at 320).
     */
    private void scrollUp()
    {
        if(imageHeight > screenHeight)
        {
            imageY += 20;
            if(imageY > imageHeight / 2) imageY = imageHeight / 2;
        }
    }

    private void scrollDown()
    {
        if(imageHeight > screenHeight)
        {
            imageY -= 20;
            if(imageY + imageHeight / 2 < screenHeight) imageY = screenHeight - imageHeight / 2;
        }
    }

    private void scrollLeft()
    {
        if(imageWidth > screenWidth)
        {
            imageX += 20;
            if(imageX > imageWidth / 2) imageX = imageWidth / 2;
        }
    }

    /**
     * Same clamping as scrollDown, applied to the horizontal axis.
     */
    private void scrollRight()
    {
        if(imageWidth > screenWidth)
        {
            imageX -= 20;
            if(imageX + imageWidth / 2 < screenWidth) imageX = screenWidth - imageWidth / 2;
        }
    }    
}
