/*
 * Entry point that holds the application-wide state in static fields: the display, the single
 * instance, list icons, shared commands, the last browsed path, and the viewer's background and
 * overlay settings. The constructor fills all of these before startApp builds the file browser
 * that reads them. Error and Complete are the alert helpers used after file operations.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet 
{
    static Display display;
    static Main instance;
    static Image backArrowImage,forwardArrowImage,backImage;
    static Image fileImage, langImage,folderImage,diskImage,classImage,textImage,
            binImage,imageIcon;
    static String lastPath;
    static Command okCommand, cancelCommand, saveCommand, backCommand,exitCommand,aboutCommand,
            fishlabsCipherCommand,resizeCommand,helpCommand,clearCommand,netLizardCipherCommand;
    /**
     * Starts black; the image viewer switches it between black and white.
     */
    static int backgroundColor;
    static boolean overlayVisible;
    
    public Main() 
    {
        display = Display.getDisplay(this);
        instance = this;
        backgroundColor=0;
        // The image overlay is shown by default.
        overlayVisible=true;
        
        // A lower priority value marks a more important command, which affects the order of menu
        // entries among commands of the same type.
        okCommand = new Command("OK", Command.OK, 1);
        saveCommand = new Command("Сохранить", Command.SCREEN, 1);
        cancelCommand = new Command("Отмена", Command.BACK, 2);
        clearCommand = new Command("Очистить", Command.SCREEN, 2);
        backCommand = new Command("Назад", Command.SCREEN, 1);
        exitCommand = new Command("Выход", Command.SCREEN, 6);
        aboutCommand = new Command("О программе", Command.SCREEN, 5);
        helpCommand = new Command("Помощь", Command.SCREEN, 4);
        resizeCommand = new Command("Изменить размер", Command.SCREEN, 3);
        fishlabsCipherCommand = new Command("Шифр Fishlabs", Command.SCREEN, 2);
        netLizardCipherCommand = new Command("Шифр NetLizard", Command.SCREEN, 1);
        
        // "/" stands for the drive list in FileBrowser.
        lastPath="/";
        // If one icon fails to load, the icons after it are skipped and stay null, and list
        // entries that use them appear without an image.
        try
        {
            imageIcon=Image.createImage("/res/image.png");
            textImage=Image.createImage("/res/txt.png");
            binImage=Image.createImage("/res/bin.png");
            backArrowImage=Image.createImage("/res/b_arrow.png");
            forwardArrowImage=Image.createImage("/res/g_arrow.png");
            backImage=Image.createImage("/res/back.png");
            fileImage=Image.createImage("/res/file.png");
            classImage=Image.createImage("/res/class.png");
            langImage=Image.createImage("/res/lng.png");
            folderImage=Image.createImage("/res/folder.png");
            diskImage=Image.createImage("/res/disk.png");
        }
        catch(Exception e)
        {
            
        }
    }
    
    public static void Error(String error)
    {
        Alert alert = new Alert("Ошибка",error,null, AlertType.ERROR);        
        // With FOREVER the alert stays until dismissed, and the display then returns to the screen
        // that was current before.
        alert.setTimeout(Alert.FOREVER);           
        display.setCurrent(alert);
    } 
     
    public static void Complete()
    {
        Alert alert = new Alert("Информация", "Файл успешно сохранён", null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);           
        // After dismissal the file list is shown, whatever screen was current before.
        display.setCurrent(alert,FileBrowser.fileList);
    }

    public void startApp() 
    {
        // startApp runs on each start or resume, and each call builds a new FileBrowser that
        // starts from Main.lastPath.
        new FileBrowser();
    }

    public void pauseApp() 
    {
        notifyPaused();
    }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
