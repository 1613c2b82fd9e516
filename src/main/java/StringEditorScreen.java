import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class StringEditorScreen
{
    static TextBox editor;
        /** Функция инициализации редактора строки
         *
         * @param list объект класса List из которого получаем данные (или в который помещаем измененные данные)
         * @param listener объект интерфейса CommandListener
         */
         public static void showStringEditor(List list,CommandListener listener)
         {
            // The title shows the 1-based row number. TextBox throws IllegalArgumentException if
            // the selected string is longer than 5000 characters.
            editor = new TextBox("Редактор строки "+(list.getSelectedIndex()+1), list.getString(list.getSelectedIndex()), 5000, TextField.ANY); // Создаем редактор строки
            // The ticker keeps showing the text as it was before editing.
            Ticker editorTicker = new Ticker(editor.getString()); // Тикер для редактора строки
            editor.setTicker(editorTicker); // Присваиваем тикер редактору строки
            editor.addCommand(Main.okCommand); // Добавляем команды к редактору
            editor.addCommand(Main.cancelCommand);
            editor.addCommand(Main.clearCommand);
            // The listener receives OK, Cancel and Clear, and reads the edited text through the
            // static editor field.
            editor.setCommandListener(listener); // Регистрируем слушатель
            Main.display.setCurrent(editor); // Вывод на экран
         }
         /**
          * Функция рисования градиента
          * @param firstColorR не используется, красная составляющая всегда 0
          * @param firstColorG начальная зелёная составляющая
          * @param firstColorB начальная синяя составляющая
          * @param lastColorR не используется
          * @param lastColorG конечная зелёная составляющая
          * @param lastColorB конечная синяя составляющая
          * @param grap экземпляр класса Graphics для рисования на канве в перерисовке
          * @param X не используется, линии рисуются от x = 0
          * @param Y верхняя координата градиента
          * @param W ширина градиента
          * @param H высота градиента
          */
        public static void drawGradient(int firstColorR, int firstColorG, int firstColorB, // Функция рисования градиента
                int lastColorR, int lastColorG, int lastColorB, Graphics grap, int X, int Y, int W, int H)
    {
        int x = 0;
        int y = Y;

        int colorR = 0;
        int colorG = 0;
        int colorB = 0;
        for(int i = 0; i < H; i++)
        {
            // Linear steps with integer division. From 0 to 255 over H = 100, row 50 gets 127 and
            // the last row gets 252, so the end colour is never reached. An H of zero or less
            // draws nothing.
            colorG = firstColorG + ((lastColorG - firstColorG) * i) / H;
            colorB = firstColorB + ((lastColorB - firstColorB) * i) / H;
            grap.setColor(colorR, colorG, colorB);
            grap.drawLine(x, y, W, y);
            y++;
        }
    }

}
