/*
 * Fills the localized text fields inherited from LocalizedStrings with Hungarian wording, all
 * inside the constructor, so an instance is complete as soon as it is built. The canvas reads some
 * of these fields directly: pleaseWaitMsg and liveViewLabel are queued when it is shown outside
 * capture, photoErrorMsg starts the message for an image that fails to decode, and
 * memoryWarningTitle with noMemoryMsg feed the alert raised when a frame cannot be created.
 */
package Cameo;

public class HungarianStrings extends LocalizedStrings 
{
  /**
   * Package-private, so only classes in package Cameo can construct it; each new String call
   * builds a distinct String object, so no two fields share one instance even where their texts
   * match.
   */
  HungarianStrings()
  {
    // Button texts are upper case and kept short, with longer words cut and closed by a period, as
    // in KIVÁL. and BEÁLL.
    okText = new String("OK");
    backText = new String("VISSZA");
    cancelText = new String("MÉGSE");
    exitText = new String("KILÉPÉS");
    yesText = new String("IGEN");
    noText = new String("NEM");
    menuText = new String("MENÜ");
    selectText = new String("KIVÁL.");
    setupText = new String("BEÁLL.");
    captureText = new String("FOTÓZ");
    ignoreText = new String("ELDOB");
    saveText = new String("MEGTART");
    sendText = new String("KÜLDÉS");
    restartText = new String("ÚJRA");
    nextText = new String("KÖVETK.");
    
    cameraTitle = new String("Kamera");
    albumTitle = new String("Fotóalbum");
    slideshowTitle = new String("Diavetítés");
    settingsTitle = new String("Beállítások");
    mainMenuTitle = new String("Főmenü");
      
    sendLabel = new String("Küldés");
    renameLabel = new String("Átnevezés");
    deletePhotoLabel = new String("Fotó törlése");
    deleteAllLabel = new String("Mindegyik törlése");
    
    smallLabel = new String("Kicsi");
    normalLabel = new String("Normál");
    
    infoLabel = new String("Info");
    aboutLabel = new String("Névjegy");
    
    photoSizeLabel = new String("Fotó mérete");
    lightFreqLabel = new String("Fényfrekvencia");
    freq50Label = new String("50 Hz");
    freq60Label = new String("60 Hz");
    lowLightSettingLabel = new String("Kevés fény beállítás");
    normalLightLabel = new String("Átlagos fény");
    lowLightLabel = new String("Kevés fény");
    
    wallpaperLabel = new String("Háttérnek?");
    screenSaverLabel = new String("Képernyővédőnek? ");
    
    noPhotosMsg = new String("\n\n\nNincsenek fotók az albumban");
    // Body of the alert the canvas shows, under memoryWarningTitle, when creating a frame still
    // yields null after its one retry.
    noMemoryMsg = new String("Nincs szabad memória");
    photoIncompleteMsg = new String("A fotó nem teljes. Próbálja újra.");
    // drawCameraMessage wraps text longer than 18 characters, and the three leading newlines count
    // toward that limit; this value is 12 characters, and the canvas appends a colon, the
    // free-memory figure and the exception text, so with 123456 bytes free the text is already 19
    // characters long before the exception text is added and wraps onto a second line.
    photoErrorMsg = new String("\n\n\nFotóhiba.");
    lowMemorySizeMsg = new String("A jelenlegi méretbeállításokkal a memóriában nincs elég szabad hely a fotó tárolására. Nyissa meg a Fotóalbumot és töröljön néhány képet, vagy lépjen a Médium vagy az Üzenet központba, és töröljön valamit.");
    lowMemoryMsg = new String("Nincs elég memória a fotó tárolására. Nyissa meg a Fotóalbumot és töröljön néhány képet, vagy lépjen a Médium vagy az Üzenet központba, és töröljön valamit.");
    lowMemorySendMsg = new String("Nincs elég memória az üzenet elküldéséhez. Nyissa meg a Fotóalbumot és töröljön néhány képet, vagy lépjen a Médium vagy az Üzenet központba, és töröljön valamit.");
    cameraNotFoundMsg = new String("\n\n\nA kamera nem érzékelhető. Ellenőrizze a csatlakozást.");
    cameraConnectMsg = new String("\n\n\nA kamera nem érzékelhető. Csatlakoztassa a kamerát most.");
    // Title of the same alert that carries noMemoryMsg.
    memoryWarningTitle = new String("Memória figyelmeztetés");
    renderErrorMsg = new String("Megjelenítési hiba: Próbálja újra");
    captureErrorLabel = new String("Felvétel hiba: ");
    invalidNameMsg = new String("\n\n\nA fotó neve szabálytalan! Válasszon másik nevet.");
    lowMemoryWarning = new String("KEVÉS MEMÓRIA FIGYELMEZTETÉS: Már csak egy fotó tárolására elegendő szabad hely van.\nFolytatja?");
    lowMemorySizeWarning = new String("KEVÉS MEMÓRIA FIGYELMEZTETÉS: A jelenlegi méretbeállításokkal már csak egy fotó tárolására elegendő szabad hely van.\nFolytatja?");
    batteryLowMsg = new String("\n\n\nAZ AKKUMULÁTOR LEMERÜLŐBEN VAN! Az alkalmazás futása megszakad.");
    savingMsg = new String(" \n\nFotótárolási hiba:\n");
    unrecoverableMsg = new String("\n\n\nHelyrehozhatatlan hiba! Tárolt fotók elvesztek.");
    photoTooLargeMsg = new String("A fotó mérete meghaladja a határértéket. Próbálja újra.");
    memoryFullMsg = new String("\n\n\nA memória megtelt! A fotót nem lehet átnevezni.");
  
    wallpaperFailedLabel = new String("\n\nNem lehet beállítani:");
    screenSaverFailedLabel = new String("\n\nNem lehet beállítani:");
    noFreeSpaceMsg = new String("\nKevés a memória!");
    holdStillMsg = new String("Még várjon...");
    // Queued as the centered message each time the canvas is shown outside capture; at 9
    // characters it stays under the 18-character wrap and is drawn as a single line.
    pleaseWaitMsg = new String("Várjon...");
    // Queued as the header each time the canvas is shown outside capture and drawn in the 14-pixel
    // gray strip at the top, left-aligned unless the device locale starts with ar or he.
    liveViewLabel = new String("Élő nézet");
    savingLabel = new String("Fotó tárolása...");
    deletedAllMsg = new String("\n\n\nTörölve: Minden fotó  Várjon...");
    deletePhotoTitle = new String("Fotó törlése");
    // Here the lead text carries the whole question and the suffix is only a question mark; the
    // Turkish class splits the same pair the other way, with a lead of two newlines and the
    // question in the suffix.
    deleteLeadText = new String("\n\n\n Törli a következőt");
    deleteConfirmSuffix = new String("?");
    deleteAllConfirmMsg = new String("\n\n\nTöröl minden fotót?");
    nameLabel = new String("Név:");
    slideshowPrefix = new String("Diavetítés");
    slideshowSuffix = new String("vége");
    endLabel = new String("");
    savedLabel = new String("Mentve:");
    sendPhotoPrompt = new String("Fotó küldése?");
    deletedPhotoMsg = new String("\n\nTörölve: Fotó\n\n Várjon...");
    // The double quotes around the star are escaped, so the string holds the star key inside
    // quotes.
    starKeyHint = new String("\nA betűk törléséhez nyomja meg a \"*\" gombot.");
    
    useLabel = new String("\n\n Használod");
    wallpaperQuestion = new String(" háttérként?");
    screenSaverQuestion = new String(" képernyővédőként?");
    
    setWallpaperLabel = new String("Háttérnek Ok");
    setScreenSaverLabel = new String("Kép.védőnek Ok");

  }
}
