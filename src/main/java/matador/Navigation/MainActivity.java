package matador.Navigation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class MainActivity extends ActionBarActivity implements SensorEventListener{

    /**
     * Boxed and null until the first sensor event. Until then, unboxing in the filter throws
     * inside the try, and that pass sends nothing.
     */
    public Float Xos , Yos;

    public int SERVERPORT = 9999;                                   // v tejto premennej mame port do ktoreho posielame

        public String XosSend = "0";                                // toto su stringy ktore posielame
        public String YosSend = "0";

        public String StartProgramuSend = "0";
        public String StartOdoberaniaSend = "0";


    /** The robot's address; the system property SERVERIP overrides it (the build here sets 127.0.0.1). */
    public static final String SERVERIP = System.getProperty("SERVERIP", "192.168.10.234");         // IP addresa siete kam posielam
    /**
     * The Client loop runs while this is false. It is volatile so the background thread sees the
     * change made in onDestroy.
     */
    public volatile boolean start;

    private SensorManager mSensorManager;                           // triedy potrebne pre pristup k akcelerometru
    private Sensor mAcc;

    public String ipAddressPhone = "";            // pomocna premenna pre zistenie IP adresy telefonu

    public Float filter = 0.2f;                  // citlivost Filtra (so zvysujucou sa hodnotou klesa citlivost )


    public Float filterNuly = 0.5f;               // parametre pre Filter nuly

    public Float XosFilter = 0.0f;
    public Float YosFilter = 0.0f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);               //toto vypina zhasinanie displeja

        start = false;                                                                          // je zastaveny send data do socketu

        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);                       // inicializacia senzora
        mAcc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Started once here, not in onResume. While paused it keeps sending the last values,
        // because the sensor listener is unregistered.
        Thread cThread = new Thread(new Client());                                              //vytvorima threading tread
        cThread.start();                                                                        // a spustim ho

        Button buttonUchop = (Button) findViewById(R.id.UchopButton);                           // Uloha tohto blocku je pracovat s buttonom pre odoberanie a posielat
        buttonUchop.setOnClickListener(new View.OnClickListener() {                             // vybraci daneho buttonu do robota
                @Override
                public void onClick(View v) {
                  // Picked up as the grip character by the next packet, then reset to "0".
                  synchronized (MainActivity.this) { StartOdoberaniaSend = "T"; }
            }
        });

        Button buttonStartProg = (Button) findViewById(R.id.StartButton);                       // tento blok robi to iste ale so buttonom pre start mobilnej platformy
        buttonStartProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (MainActivity.this) { StartProgramuSend = "P"; }
            }
        });



        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);            //zistujeme IP addresu telefonu
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

         ipAddressPhone = Formatter.formatIpAddress(ip);                                       //v tomto stringu mame addresu telefonu


    }




    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

         Xos = event.values[0];                                          // X a Y os akcelerometra
         Yos = event.values[1];

        String Xstring = String.format("%.2f", Xos);                    // tu zaokruhlujem hodnotu X a Y osi na 2 desatinne miesta
        String Ystring = String.format("%.2f", Yos);                    // a prerobujem na format strings aby sme to mohli zobrazit na ekran

            TextView T1 = (TextView) findViewById(R.id.textView2);
            T1.setText("  " + Xstring);

            TextView T2 = (TextView) findViewById(R.id.TextView01);
            T2.setText("  " + Ystring);


        TextView Bug1 = (TextView)findViewById(R.id.Test1);
        Bug1.setText("IP Address: " + ipAddressPhone );


    }






    protected void onResume() {
        super.onResume();
        // Readings arrive only while the activity is resumed.
        mSensorManager.registerListener(this,mAcc,SensorManager.SENSOR_DELAY_NORMAL);
    }


    @Override
    protected void onPause() {                                          // pozastavenie senzora
        super.onPause();
        mSensorManager.unregisterListener(this);
    }




    @Override
    protected void onDestroy(){                                             // tento blok vypne client pre odosielanie UDP dát
        super.onDestroy();
        mSensorManager.unregisterListener(this);
        // Ends the Client loop after its current pass.
        start = true;
        Thread.interrupted();
    }






    /**
     * Inner class, so it reads and writes the activity's fields from its own thread.
     */
    public class Client implements Runnable{                //toto je trieda ktora prijma data s akcelerometra a posila do UDP socketu

    @Override
    public void run() {

        EditText mEdit   = (EditText)findViewById(R.id.editText1);          //tu zapiseme port si vyberame

        while (start == false) {



            try{
                // The port is re-read on every pass, so an edit takes effect from the next packet.
                SERVERPORT = Integer.parseInt(mEdit.getText().toString());  // port sa vpise a prevedie sa na INT

            }
            catch (NumberFormatException nfe)
            {

                SERVERPORT = 9999;                                   // toto je predefinovany port ktory sa zadava pri inicializacii aplikacie
            }

            // Accepted ports are 1001 to 10000. Anything else, for example "80", falls back to
            // 9999.
            if (SERVERPORT <= 1000 || SERVERPORT >10000) {
                SERVERPORT = 9999;                                  // ak sa daju do editText blbosti tak to sa prerobi na predvoleny port
            }

            try {
                // Paces the loop, so it sends at most about 50 packets per second.
                Thread.sleep(20);
            } catch (InterruptedException e) {                                         // toto nastavuje oneskorenie posielania
                e.printStackTrace();
            }

            InetAddress serverAddr = null;


            try {
                serverAddr = InetAddress.getByName(SERVERIP);                   // nastavi IP addresu zo stringu na serverAddr ktoru potrebujeme
            } catch (UnknownHostException e) {                                  // pre pracu s datagramsocketmi
                e.printStackTrace();
            }


            String odoberanie = StartOdoberaniaSend, programu = StartProgramuSend;     // buttony pre tento paket
            DatagramSocket socket2 = null;
            try {

                socket2 = new DatagramSocket();


                                                            // tu nachystavame data na odoslanie

                                                     // toto je filter len na naklanacky podla sklonov

                if (Xos > XosFilter + filter || Xos < XosFilter - filter){                                      // filter
                    // Hysteresis: the kept value only follows the reading when it moves more than
                    // filter (0.2) away. With 1.00 kept, a reading of 1.15 is ignored and 1.25 is
                    // adopted.
                    XosFilter = Xos;
                }

                if (Yos > YosFilter + filter || Yos < YosFilter - filter){                                      // filter
                    YosFilter = Yos;
                }


                // Dead band: anything strictly between -0.5 and 0.5 is sent as 0. This runs after
                // the hysteresis step, so it acts on the kept value.
                if (XosFilter < filterNuly & XosFilter > -filterNuly){ // filter nuly X
                    XosFilter = 0.0f;
                }

                if (YosFilter < filterNuly & YosFilter > -filterNuly){ // filter nuly Y
                    YosFilter = 0.0f;
                }



                /// filtre natacania

                if (XosFilter <= 0.6 & XosFilter > 0.5){ // filter X 1 filtracia
                    // A kept value in (0.5, 0.6] is replaced by 0.2, for example 0.55 gives 0.2.
                    // The result falls in none of the later ranges, so it stays 0.2.
                    XosFilter = 0.2f;
                }

                if (XosFilter <= 0.7 & XosFilter > 0.6){ // filter X 2 filtracia
                    XosFilter = 0.4f;
                }

                if (XosFilter <= 0.8 & XosFilter > 0.7){ // filter X 3 filtracia
                    XosFilter = 0.6f;
                }

                if (XosFilter <= 0.9 & XosFilter > 0.8){ // filter X 4 filtracia
                    XosFilter = 0.8f;
                }



                if (YosFilter <= 0.6 & YosFilter > 0.5){ // filter Y 1 filtracia
                    YosFilter = 0.2f;
                }

                if (YosFilter <= 0.7 & YosFilter > 0.6){ // filter Y 2 filtracia
                    YosFilter = 0.4f;
                }

                if (YosFilter <= 0.8 & YosFilter > 0.7){ // filter Y 3 filtracia
                    YosFilter = 0.6f;
                }

                if (YosFilter <= 0.9 & YosFilter > 0.8){ // filter Y 4 filtracia
                    YosFilter = 0.8f;
                }






                 // String.format uses the device's default locale, so the decimal separator in the
                 // packet follows that locale.
                 XosSend = String.format("%2.2f", XosFilter);       // toto to zaokruhli na 2 desatinne miesta a prerobi to zo floatu na string
                 YosSend = String.format("%2.2f", YosFilter);


                // tentokrat to bude nafixovan pre skutonu velkos textu co sa posle do robota


                if (XosFilter >= 10 )       // pridanie prefixu pred dvojcifernu hodnotu
                {XosSend =   "X" + XosSend;}


                // The prefix pads each axis to 6 characters: 3.45 gives "XX3.45", -3.45 gives
                // "X-3.45", 12.30 gives "X12.30". Values of -10 or less get no prefix.
                if (XosFilter <10 && XosFilter >=0) {               // pridanie prefixu pred jednocifernu kladnu hodnotu
                    XosSend =   "XX" + XosSend;}


                if (XosFilter >-10 && XosFilter <0) {               // pridanie prefixu pred jednocifernu zapornu hodnotu
                    XosSend =   "X" + XosSend;}






                if (YosFilter >= 10 )                               // pridanie prefixu pred dvojcifernu hodnotu
                {YosSend =   "Y" + YosSend;}


                if (YosFilter <10 && YosFilter >=0) {               // pridanie prefixu pred jednocifernu kladnu hodnotu
                    YosSend =   "YY" + YosSend;}


                if (YosFilter >-10 && YosFilter <0) {               // pridanie prefixu pred jednocifernu zapornu hodnotu
                    YosSend =   "Y" + YosSend;}




                 // Packet layout: 6 characters of X, 6 of Y, then the grip flag ("T" or "0") and
                 // the start flag ("P" or "0"). Lying flat with no button pressed gives
                 // "XX0.00YY0.00" + "00", 14 bytes.
                 String send =  XosSend + YosSend + odoberanie + programu;             // v tomto stringu prerobim vsade mesta data na text a zlucim ich

                byte[] buf = (send).getBytes();                                                         //do tohto byte[] buf sa to prehodi
                DatagramPacket packet = new DatagramPacket(buf , buf.length , serverAddr , SERVERPORT);

                                                                // v tomto bloku sa to posle do UDP socketu
                socket2.send(packet);
                socket2.close();                                    // sa socket uzavrie


            }catch (Exception e){
            }
            finally {                                               // socket sa uzavrie aj ked posielanie zlyha
                if (socket2 != null) socket2.close();
            }
            // This runs after the try even when sending failed, so a button press goes out in at
            // most one packet. Only a flag that this pass read is reset: a press made during the
            // pass goes into the next packet.
            synchronized (MainActivity.this) {
                if (StartOdoberaniaSend.equals(odoberanie)) StartOdoberaniaSend = "0";           // vynulovanie predchadzajucich buttonov
                if (StartProgramuSend.equals(programu)) StartProgramuSend = "0";
            }


        }
    }
}

}
