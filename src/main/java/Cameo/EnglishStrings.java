/*
 * Fills the text fields inherited from LocalizedStrings with English wording when the object is
 * built, and only code in package Cameo can build it. The tests find screens, rows and soft keys
 * by these exact words, such as "Main Menu", "Capture" or "Delete all photos?". Changing a text
 * here therefore changes what the tests must look for.
 */
package Cameo;

/**
 * English texts, the default when the locale names no other language.
 */
public class EnglishStrings extends LocalizedStrings 
{
  EnglishStrings()
  {
    // Soft-key labels. The tests press keys by these words, such as "Retake", "Replay" or
    // "Options", so a change here must be matched there.
    okText = new String("OK");
    backText = new String("Back");
    cancelText = new String("Cancel");
    exitText = new String("Exit");
    yesText = new String("Yes");
    noText = new String("No");
    menuText = new String("Options");
    selectText = new String("Select");
    // setupText reads "Stop". In the tests the slideshow's keys show as "[Stop][Back]", and Stop
    // ends the slideshow timer.
    setupText = new String("Stop");
    captureText = new String("Capture");
    ignoreText = new String("Retake");
    saveText = new String("Save");
    sendText = new String("Send");
    restartText = new String("Replay");
    nextText = new String("Next");
    
    // The tests expect the main menu rows in this order: Camera, Photo Album, Slideshow, Settings.
    // mainMenuTitle is the title of that list.
    cameraTitle = new String("Camera");
    albumTitle = new String("Photo Album");
    slideshowTitle = new String("Slideshow");
    settingsTitle = new String("Settings");
    mainMenuTitle = new String("Main Menu");
      
    sendLabel = new String("Send");
    renameLabel = new String("Rename");
    deletePhotoLabel = new String("Delete Photo");
    deleteAllLabel = new String("Delete All");
    
    // The album test expects the details screen to show "Normal:" and the size in rounded
    // kilobytes, e.g. "Normal:2K" for a 2000-byte photo, since (2000 + 512) / 1024 = 2.
    smallLabel = new String("Small");
    normalLabel = new String("Normal");
    
    infoLabel = new String("Details");
    aboutLabel = new String("About");
    
    photoSizeLabel = new String("Photo Size");
    lightFreqLabel = new String("Light Frequency");
    freq50Label = new String("50 Hz");
    freq60Label = new String("60 Hz");
    lowLightSettingLabel = new String("Low Light Setting");
    normalLightLabel = new String("Normal Light");
    lowLightLabel = new String("Low Light");
    
    wallpaperLabel = new String("Set as Wallpaper");
    screenSaverLabel = new String("Set as Screensaver");
    
    // Texts that start with "\n" carry their own blank lines. The tests match only the words after
    // them, such as "No photos in your album".
    noPhotosMsg = new String("\n\n\nNo photos in your album");
    noMemoryMsg = new String("No free memory");
    photoIncompleteMsg = new String("Photo incomplete. Please try again.");
    photoErrorMsg = new String("\n\n\nPhoto error.");
    // The three low-memory texts share their second sentence. The tests tell them apart by "to
    // store the photo" and "to send".
    lowMemorySizeMsg = new String("There is not enough memory to store the photo at the current size setting. Go to the Photo Album and delete photos, or go to Media or the Message Centre and delete something.");
    lowMemoryMsg = new String("There is not enough memory to store the photo. Go to the Photo Album and delete photos, or go to Media or the Message Centre and delete something.");
    lowMemorySendMsg = new String("There is not enough memory to send the message. Go to the Photo Album and delete photos, or go to Media or the Message Centre and delete something.");
    cameraNotFoundMsg = new String("\n\n\nCamera not found. Check the connection.");
    cameraConnectMsg = new String("\n\n\nCamera not found. Connect the camera now.");
    memoryWarningTitle = new String("Memory Warning");
    renderErrorMsg = new String("Display error: please try again");
    captureErrorLabel = new String("Capture error: ");
    invalidNameMsg = new String("\n\n\nInvalid photo name! Choose another name.");
    // The tests recognise both warnings by their shared "LOW MEMORY WARNING" opening.
    lowMemoryWarning = new String("LOW MEMORY WARNING: there is room for one more photo only.\nContinue?");
    lowMemorySizeWarning = new String("LOW MEMORY WARNING: at the current size setting there is room for one more photo only.\nContinue?");
    batteryLowMsg = new String("\n\n\nBATTERY LOW! Closing the application.");
    savingMsg = new String("\n\nError saving photo:\n");
    unrecoverableMsg = new String("\n\n\nUnrecoverable error! Stored photos lost.");
    photoTooLargeMsg = new String("Photo size exceeds the limit. Please try again.");
    memoryFullMsg = new String("\n\n\nMemory full! The photo cannot be renamed.");
  
    // Each failure label is followed by a reason. The tests expect "Could not set
    // screensaver:\nNot enough storage space", which is screenSaverFailedLabel followed by
    // noFreeSpaceMsg with its leading "\n".
    wallpaperFailedLabel = new String("\n\nCould not set wallpaper:");
    screenSaverFailedLabel = new String("\n\nCould not set screensaver:");
    noFreeSpaceMsg = new String("\nNot enough storage space");
    holdStillMsg = new String("Hold still...");
    pleaseWaitMsg = new String("Please wait...");
    liveViewLabel = new String("Live View");
    savingLabel = new String("Saving photo...");
    deletedAllMsg = new String("\n\n\nDeleted: all photos. Please wait...");
    deletePhotoTitle = new String("Delete Photo");
    // The tests see the delete question as "Do you want to delete\n Pic002_DEC12.jpg?", with the
    // photo name ending in deleteConfirmSuffix.
    deleteLeadText = new String("\n\n\nDo you want to delete");
    deleteConfirmSuffix = new String("?");
    deleteAllConfirmMsg = new String("\n\n\nDelete all photos?");
    nameLabel = new String("Name:");
    slideshowPrefix = new String("End");
    slideshowSuffix = new String("of");
    endLabel = new String("slideshow");
    // After Save, the capture test waits for "Saved as\n " followed by the new photo's name.
    savedLabel = new String("Saved as");
    sendPhotoPrompt = new String("Send photo?");
    deletedPhotoMsg = new String("\n\nDeleted: photo\n\nPlease wait...");
    starKeyHint = new String("\nPress \"*\" to delete letters.");
    
    // Both questions begin with a space. The tests expect "Pic003_DEC13.jpg  as your wallpaper?",
    // with two spaces after the name.
    useLabel = new String("\n\n Use");
    wallpaperQuestion = new String(" as your wallpaper?");
    screenSaverQuestion = new String(" as your screensaver?");
    
    setWallpaperLabel = new String("Setting wallpaper");
    setScreenSaverLabel = new String("Setting screensaver");
  }
}
