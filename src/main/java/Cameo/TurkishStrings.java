/*
 * Fills the localized text fields inherited from LocalizedStrings with Turkish wording inside the
 * constructor, assigning the same fields as the Hungarian class. The values the canvas reads
 * directly, namely the please-wait message, the live view header, the photo error text and the
 * memory alert title and body, change with the subclass chosen, while the drawing code stays the
 * same.
 */
package Cameo;

public class TurkishStrings extends LocalizedStrings 
{
  
  /**
   * Package-private, so only code in package Cameo can construct it; each field receives its own
   * new String object rather than the literal itself.
   */
  TurkishStrings()
  {
    okText = new String ("TAMAM");
    backText = new String ("GERİ");
    cancelText = new String ("İPTAL");
    exitText = new String ("ÇIK");
    yesText = new String ("EVET");
    noText = new String ("HAYIR");
    menuText = new String ("MENÜ");
    selectText = new String ("SEÇ");
    setupText = new String ("KUR");
    captureText = new String ("ÇEK");
    ignoreText = new String ("YOKSAY");
    saveText = new String ("SAKLA");
    sendText = new String ("GÖNDER");
    restartText = new String ("BAŞTAN");
    nextText = new String ("İLERİ");
    
    cameraTitle = new String ("Fotoğraf Makinesi");
    albumTitle = new String ("Fotoğraf Albümü");
    slideshowTitle = new String ("Slayt gösterisi");
    settingsTitle = new String ("Ayarlar");
    mainMenuTitle = new String ("Ana Menü");
      
    sendLabel = new String ("Gönder");
    renameLabel = new String ("Yeni isim ver");
    deletePhotoLabel = new String ("Fotoğrafı Sil");
    deleteAllLabel = new String ("Tümünü Sil");
    
    smallLabel = new String ("Küçük");
    normalLabel = new String ("Normal");
    
    infoLabel = new String ("Bilgi");
    aboutLabel = new String ("Hakkında");
    
    photoSizeLabel = new String ("Fotoğraf Boyutu");
    lightFreqLabel = new String ("Işık Frekansı");
    freq50Label = new String ("50 Hz");
    freq60Label = new String ("60 Hz");
    lowLightSettingLabel = new String ("Düşük Işık Ayarı");
    normalLightLabel = new String ("Normal Işık");
    lowLightLabel = new String ("Düşük Işık");
    
    wallpaperLabel = new String ("Duvar Kağıdı Yap");
    screenSaverLabel = new String ("Ekr.Koruyucu Yap");
    
    noPhotosMsg = new String ("\n\n\nAlbümünüzde Fotoğraf Yok");
    noMemoryMsg = new String ("Boş bellek yok");
    photoIncompleteMsg = new String ("Fotoğraf Tamamlanmadı. Lütfen Tekrar Deneyin");
    // drawCameraMessage wraps text longer than 18 characters. This value is already 19, counting
    // the three newlines, so the first line ends after Hatası and the period starts the second
    // line, followed by the colon, the free-memory figure and the exception text that the canvas
    // appends.
    photoErrorMsg = new String ("\n\n\nFotoğraf Hatası.");
    lowMemorySizeMsg = new String ("Geçerli boyut ayarlarında fotoğrafın saklanması için yeterli bellek yok. Fotoğraf Albümüne gidin ve fotoğraf silin veya Medya veya Mesaj Merkezine gidin ve içindekileri silin.");
    lowMemoryMsg = new String ("Fotoğrafın saklanması için yeterli bellek yok. Fotoğraf Albümüne gidin ve fotoğraf silin veya Medya veya Mesaj Merkezine gidin ve içindekileri silin.");
    lowMemorySendMsg = new String ("Mesaj göndermek için bellek yetersiz. Fotoğraf Albümüne gidin ve fotoğrafları silin veya Medya veya Mesaj Merkezine gidin ve içindekileri silin.");
    cameraNotFoundMsg = new String ("\n\n\nFotoğraf makinesi bulunamadı. Lütfen bağlantıyı kontrol edin.");
    cameraConnectMsg = new String ("\n\n\nFotoğraf makinesi bulunamadı. Lütfen fotoğraf makinesini şimdi takın.");
    // Title of the alert the canvas raises, with noMemoryMsg as its body, when creating a frame
    // yields null.
    memoryWarningTitle = new String ("Bellek Uyarısı");
    renderErrorMsg = new String ("Görüntüleme Hatası: Lütfen Tekrar Deneyin");
    captureErrorLabel = new String ("Yakalama Hatası:");
    invalidNameMsg = new String ("\n\n\nGeçersiz Fotoğraf ismi! Lütfen bir başka isim seçin.");
    lowMemoryWarning = new String ("DÜŞÜK BELLEK UYARISI: Sadece bir fotoğraf daha saklayabileceksiniz. Devam?");
    lowMemorySizeWarning = new String ("DÜŞÜK BELLEK UYARISI: Geçerli boyut ayarında sadece bir fotoğraf daha saklayabileceksiniz. Devam?");
    batteryLowMsg = new String ("\n\n\nPİL BİTİYOR! Uygulamadan Çıkılıyor.");
    // Uses the single ellipsis character rather than three periods, so it counts as one character;
    // with the three newlines this value is 16 characters, under the 18-character wrap in
    // drawCameraMessage.
    savingMsg = new String ("\n\n\nKaydediliyor…");
    unrecoverableMsg = new String ("\n\n\nOnarılamayan hata! Saklanan fotoğraflar yok oldu.");
    photoTooLargeMsg = new String ("Fotoğraf boyutu maksimum sınırı aşıyor. Lütfen tekrar deneyin.");
    memoryFullMsg = new String ("\n\n\nBellek Doldu! Telefona yeni isim verilemiyor.");
  
    wallpaperFailedLabel = new String ("Duvar Kağıdı Başarısız:");
    screenSaverFailedLabel = new String ("\n\nEkr.Koruyucu Başarısız:");
    noFreeSpaceMsg = new String ("\nYeterli Hafıza Alanı Yok.");
    holdStillMsg = new String ("Cihazı Sabit Tutun...");
    pleaseWaitMsg = new String ("Lütfen Bekleyin...");
    // Queued as the header together with the message above and drawn in the 14-pixel gray strip at
    // the top of the canvas.
    liveViewLabel = new String ("Canlı Görüntü");
    savingLabel = new String ("Kaydediliyor…");
    deletedAllMsg = new String ("\n\n\nSilindi: Tüm Fotoğraflar Lütfen Bekleyin...");
    deletePhotoTitle = new String ("Fotoğrafı Sil");
    // The lead holds only two newlines, and the suffix below carries the whole question.
    deleteLeadText = new String ("\n\n");
    deleteConfirmSuffix = new String (" dosyasını silmek istiyor musunuz?");
    deleteAllConfirmMsg = new String ("\n\n\nTüm fotoğrafları silmek istiyor musunuz?");
    nameLabel = new String ("İsim:");
    // The prefix and the suffix each end with a space, so joined in that order and followed by the
    // end label they read with single spaces between the words.
    slideshowPrefix = new String ("Slayt ");
    slideshowSuffix = new String ("gösterisi ");
    endLabel = new String ("sonu");
    savedLabel = new String ("Kaydedildi");
    sendPhotoPrompt = new String ("Fotoğraf Gönder?");
    deletedPhotoMsg = new String ("\n\nSilindi: Fotoğraf \n\nLütfen Bekleyin...");
    starKeyHint = new String ("\nHarfleri silmek için \"*\" tuşuna basın.");
    
    useLabel = new String ("\n\n Kullan");
    wallpaperQuestion = new String (" Duvar Kağıdı Olarak?");
    screenSaverQuestion = new String (" Ekr.Koruyucu Olarak?");
    
    setWallpaperLabel = new String ("Ayarla: Duvar Kağıdı");
    setScreenSaverLabel = new String ("Ayarla: Ekr.Koruyucu");

  }
}
