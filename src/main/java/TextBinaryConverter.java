import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 *  <b>Конвертер бинарных таблиц в текст (и обратно)</b>
 *  Текстовые файлы xxxxx.txt и бинарные xxxxx.bin создаются в указанной папке.
 *  Формат таблицы определяется по началу имени файла.
 */
public final class TextBinaryConverter
{
    private static String[] readRecords(DataInputStream in, String name) throws IOException
    {
            if (name.toLowerCase().startsWith("agents")) // Данные об агентах
            {
                String agt_load;
                String[] txt_file = new String[200]; // Массив строк для хранения данных
                int i = 0;
                int size;
                try {
                    for (size = 0; size < 200; size++)
                    {
                        agt_load = in.readUTF()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()
                        +","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readByte() +",\n";
                    txt_file[i++] = agt_load;
                    }
                } catch (EOFException eof)
                {
                }
                    return txt_file;
            }
            else if (name.toLowerCase().startsWith("stations")) // Данные о станциях
            {
                String st_load;
                String[] txt_file = new String[100]; // Массив строк для хранения данных
                int size = 0;
                int i = 0;
                        for (size = 0; size < 100; size++)
                        {
                    st_load = in.readUTF()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+",\n";
                    txt_file[i++] = st_load;
                        }
            return txt_file;
            }
            else if (name.toLowerCase().startsWith("ships")||name.toLowerCase().startsWith("_ships")) // Данные о кораблях
            {
                int size = 0;
                String[] txt_file = new String[100]; // Массив строк для хранения данных
                int i = 0;
                try {
                    for (size = 0; size < 50; size++) //  Количество записей таблицы
                    {

                        txt_file[i++] = in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","
                        +in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+","+in.readInt()+",\n";
                    }
                } catch (EOFException eof)
                {
                }
                return txt_file;
            }
            else if (name.toLowerCase().startsWith("name")) // Список имён: количество, затем строки
            {
                String name1;
                String[] txt_file = new String[100]; // Массив строк для хранения данных
                int k = in.readInt();
                txt_file[0] = k+",";
                    int i = 1;
                    for (int t = 0; t < k; t++)
                    {
                        name1 = in.readUTF();
                        txt_file[i++] = name1+",";
                    }
                return txt_file;
            }
            else if (name.toLowerCase().startsWith("system")) // Данные о системах
            {
                int[] xx_file; String xx_load1; String xx_load2;
                String[] txt_file1 = new String[100]; // Массив строк для хранения данных
                int i = 0;
                for (int b = 0; b < 22; b++)
                {
                xx_load1 = "0,"; xx_load2 = "0,";
                    String sysName = in.readUTF();
                    int sx = in.readInt();
                    int sy = in.readInt();
                    int recx = in.readInt();
                    int recy = in.readInt();
                    int maxx = in.readInt();
                    int maxy = in.readInt();
                    int miss = in.readInt();
                    int minex = in.readInt();

                    xx_file = new int[in.readInt()];
                    String str_x = xx_file.length+",";
                    for (int k = 0; k < xx_file.length;k++)
                    {
                        xx_file[k] = in.readInt();
                        str_x  = str_x+xx_file[k]+",";
                    }

                    xx_file = new int[in.readInt()];
                    String str_y = xx_file.length+",";
                    for (int k = 0; k < xx_file.length;k++)
                    {
                        xx_file[k] = in.readInt();
                        str_y  = str_y+xx_file[k]+",";
                    }
                    int c;
                    if ((c = in.readInt())>0)
                    {
                        xx_file = new int[c];
                        xx_load1 = xx_file.length+",";
                        for (int i1 = 0; i1 < xx_file.length; i1++)
                        {
                            xx_file[i1] = in.readInt();
                            xx_load1  = xx_load1+xx_file[i1]+",";
                        }
                    }
                    if ((c = in.readInt())>0)
                    {
                        xx_file = new int[c];
                        xx_load2 = xx_file.length+",";
                        for (int i1 = 0; i1 < xx_file.length; i1++)
                        {
                            xx_file[i1] = in.readInt();
                            xx_load2  = xx_load2+xx_file[i1]+",";
                        }
                    }
                    txt_file1[i++] = sysName+","+sx+","+sy+","+recx+","+recy+","+maxx+","+maxy+","+miss+","+minex+","+str_x+str_y+xx_load1+xx_load2+"\n";
                }
                return txt_file1;
            }
            else if (name.toLowerCase().startsWith("item")) // Данные о предметах
            {
                int c; String ll;
                String[] String_load = new String[176]; // Массив строк для хранения данных
                int i = 0;
                    for (int k = 0; k < 176; k++)
                    {
                        if ((c = in.readInt())>0)
                        {
                            ll = c+",";
                            for (int t = 0; t < c; t++)
                            {
                                int x = in.readInt();
                                ll  = ll+x+",";
                            }
                        }
                        else ll = "0,";
                        String s;
                        if ((c = in.readInt())>0)
                        {
                            s =c+",";
                            for (int t = 0; t < c; t++)
                            {
                                int x = in.readInt();
                                s =s+x+",";
                            }
                        }
                        else s = "0,";
                        String s1;
                        if ((c = in.readInt())>0)
                        {
                            s1 =c+",";
                            for (int t = 0; t < c; t++)
                            {
                                int xx = in.readInt();
                                s1  = s1+xx+",";
                            }
                        }
                        else s1 = "0,";
                        String_load[i++] = ll+s+s1+"\n";
                }

                return String_load;
            }
    return null;
    }
    /**
     * Функция конвертирует бинарный файл в текстовый.
     *
     * @param inputFileName - полный путь к файлу
     * @param outFile - путь для текстового файла
     */
    public static void binaryToText(String inputFileName, String outFile)
    {
            FileConnection fconn = null, fconn4 = null;
            DataInputStream in = null;
            DataOutputStream out = null;
            String fileName = inputFileName;
            int i; String[] buf1 = null;
            if ((i  = inputFileName.lastIndexOf('/')) >= 0)
                fileName = fileName.substring(i + 1);
            int if1;
            if ((if1 = fileName.lastIndexOf('.')) >= 0)
                fileName = fileName.substring(0, if1);
            fileName = fileName+".txt";

            try
            {
                fconn = (FileConnection)Connector.open(inputFileName, Connector.READ);
                in = fconn.openDataInputStream();
                try {
                    buf1 = readRecords(in, fileName);
                }
                catch (EOFException en)
                {

                }
                    if (buf1 == null)
                    {
                        Main.Error("Невозможно открыть файл");
                        in.close();
                        fconn.close();
                        return;
                    }
                    fconn4 = (FileConnection)Connector.open(outFile+fileName);
                    if (fconn4.exists())
                    {
                        fconn4.delete();
                    }
                    fconn4.create();
                    out = fconn4.openDataOutputStream();
                    try {
                        for (i = 0; i < buf1.length; i++)
                        {
                            writeTextLine(buf1[i], out);
                        }
                    }
                    catch (NullPointerException eof) {}
                out.close();
                fconn4.close();
                in.close();
                fconn.close();
                Main.Complete();
            }
            catch (Exception ex)
            {
              Exception exep = ex;
                try
                {
                    if (out != null) out.close();
                    if (fconn4 != null) fconn4.close();
                    if (in != null) in.close();
                    if (fconn != null) fconn.close();
                }
                catch (IOException ioe) {}
                Main.Error(ex.toString());
            }
        }

    /**
     * Функция конвертирует текстовый файл в бинарный.
     *
     * @param inputFileName - путь к текстовому файлу
     * @param outFile - путь к бинарному файлу
     */
    public static void textToBinary(String inputFileName, String outFile)
    {
        FileConnection textInput = null, binaryOutput = null;
        DataInputStream fin = null;
        DataOutputStream out = null;

        String bb;
        String fileName = inputFileName;
        int i;
        if ((i  = inputFileName.lastIndexOf('/')) >= 0) // ищем последний слеш в пути
            fileName = fileName.substring(i + 1);
        int if1;
        if ((if1 = fileName.lastIndexOf('.')) >= 0) // ищем в конце имени файла точку
            fileName = fileName.substring(0, if1);
        fileName = fileName+".bin";
        int k = 0;
        try {
            textInput = (FileConnection) Connector.open(inputFileName, Connector.READ);
            binaryOutput = (FileConnection) Connector.open(outFile+fileName);
            if (binaryOutput.exists())
                binaryOutput.delete();

                binaryOutput.create();
            i = (int) textInput.fileSize();
            fin = textInput.openDataInputStream();
            out = binaryOutput.openDataOutputStream();

            while (k < i)
            {
                ByteArrayOutputStream line = new ByteArrayOutputStream(); // Буфер для чтения
              int code;
              while ((code = fin.read()) != -1)
              {
                k++;
                if(code == '\n')
                {
                break;
                }
                line.write(code);
              }
              bb = new String(line.toByteArray(), "UTF-8");
              writeBinaryRecord(out, bb, fileName);
            }
            out.close();
            binaryOutput.close();
            fin.close();
            textInput.close();
            Main.Complete();
        } catch (Exception ex)
        {
          Exception exep = ex;
           try
           {
               if (out != null) out.close();
               if (binaryOutput != null) binaryOutput.close();
               if (fin != null) fin.close();
               if (textInput != null) textInput.close();
           }
           catch (IOException ioe) {}
           Main.Error(exep.toString());
        }
        }
    private static void writeTextLine(String fileString, DataOutputStream out) throws IOException
    {
        byte[] text = fileString.getBytes("UTF-8");
        byte[] temp = new byte[text.length + 1];
        for (int j = 0; j < temp.length - 1; j++)
        {
            temp[j] = text[j];
            if (text[j] == '\n') temp[j] = '\r';
        }
        temp[text.length] = (byte)0x0A;
        //write to file
        out.write(temp, 0, temp.length);
    }
    private static void writeBinaryRecord(DataOutputStream out, String bb, String name) throws IOException
    {

    String str = bb;
    char chr;
        String dd = "";
        String[] ar = new String[200];
        int k = 0;
        for(int i = 0; i < str.length(); i++)
        {
            chr = str.charAt(i);
            if(chr == ',')
            {
                if(dd.length() > 0)
                {
                    ar[k] = dd; // Заполняем массив строк
                    k++;
                    dd = "";
                }
            }
            else
            {
                dd = dd + chr;
            }
        }
        if (name.toLowerCase().startsWith("agents")) // Данные об агентах
        {
            out.writeUTF(ar[0]);
             out.writeInt(Integer.parseInt(ar[1]));
             out.writeInt(Integer.parseInt(ar[2]));
             out.writeInt(Integer.parseInt(ar[3]));
             out.writeInt(Integer.parseInt(ar[4]));
             out.writeInt(Integer.parseInt(ar[5]));
             out.writeInt(Integer.parseInt(ar[6]));
             out.writeInt(Integer.parseInt(ar[7]));
             out.writeInt(Integer.parseInt(ar[8]));
             out.writeInt(Integer.parseInt(ar[9]));
             out.writeInt(Integer.parseInt(ar[10]));
             out.writeByte(Integer.parseInt(ar[11]));
            }
        if (name.toLowerCase().startsWith("stations")) // Данные о станциях
        {
            out.writeUTF(ar[0]);
            out.writeInt(Integer.parseInt(ar[1]));
            out.writeInt(Integer.parseInt(ar[2]));
            out.writeInt(Integer.parseInt(ar[3]));
            out.writeInt(Integer.parseInt(ar[4]));
        }
        if (name.toLowerCase().startsWith("name")) // Список имён
        {
            try {
                  out.writeInt(Integer.parseInt(ar[0]));
            }
            catch (java.lang.NumberFormatException nfe)
            { out.writeUTF(ar[0]); }
        }
        if (name.toLowerCase().startsWith("ships")||name.toLowerCase().startsWith("_ships")) // Данные о кораблях
        {
             out.writeInt(Integer.parseInt(ar[0]));
             out.writeInt(Integer.parseInt(ar[1]));
             out.writeInt(Integer.parseInt(ar[2]));
             out.writeInt(Integer.parseInt(ar[3]));
             out.writeInt(Integer.parseInt(ar[4]));
             out.writeInt(Integer.parseInt(ar[5]));
             out.writeInt(Integer.parseInt(ar[6]));
             out.writeInt(Integer.parseInt(ar[7]));
             out.writeInt(Integer.parseInt(ar[8]));
            }
        if (name.toLowerCase().startsWith("system")) // Данные о системах
        {
            out.writeUTF(ar[0]);
            out.writeInt(Integer.parseInt(ar[1]));
            out.writeInt(Integer.parseInt(ar[2]));
            out.writeInt(Integer.parseInt(ar[3]));
            out.writeInt(Integer.parseInt(ar[4]));
            out.writeInt(Integer.parseInt(ar[5]));
            out.writeInt(Integer.parseInt(ar[6]));
            out.writeInt(Integer.parseInt(ar[7]));
            out.writeInt(Integer.parseInt(ar[8]));
            int r1 = Integer.parseInt(ar[9]);
            out.writeInt(r1);
            for (int i = 0; i< r1; i++)
            {
                out.writeInt(Integer.parseInt(ar[i+10]));
            }
            int r2 = Integer.parseInt(ar[r1+10]);
            out.writeInt(r2);
            for (int i = 0; i< r2; i++)
            {
                out.writeInt(Integer.parseInt(ar[r1+11+i]));
            }
            int r3 = Integer.parseInt(ar[r1+11+r2]);
            out.writeInt(r3);
            if (r3>0)
            {
            for (int i = 0; i< r3; i++)
            {
                out.writeInt(Integer.parseInt(ar[r1+12+r2+i]));
            }
            }
            int r4 = Integer.parseInt(ar[r1+12+r2+r3]);
            out.writeInt(r4);
            if (r4>0)
            {
            for (int i = 0; i< r4; i++)
            {
                out.writeInt(Integer.parseInt(ar[r1+13+r2+r3+i]));
            }
            }
            }

        if (name.toLowerCase().startsWith("item"))
        {

            int ii = 0;
            int k1 = Integer.parseInt(ar[0]);
            out.writeInt(k1);
            if (k1>0)
            for (; ii < k1;ii++)
            {
              out.writeInt(Integer.parseInt(ar[ii+1]));
            }
            int k2 = Integer.parseInt(ar[k1+1]);
            out.writeInt(k2);
            if (k2>0)
            for (int t = 0; t < k2; t++)
            {
              out.writeInt(Integer.parseInt(ar[k1+2+t]));
            }

            int k3 = Integer.parseInt(ar[k1+2+k2]);
            out.writeInt(k3);
            if (k3>0)
            for (int t = 0; t < k3; t++)
            {
              out.writeInt(Integer.parseInt(ar[k1+3+k2+t]));
            }
        }
    }
}
