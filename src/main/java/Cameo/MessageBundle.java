package Cameo;

/**
 * Every field assigned here is inherited from LocalizedStrings; this class only supplies the
 * Bulgarian values. The constructor is package-private, so only code in Cameo can create it.
 */
public class MessageBundle extends LocalizedStrings {

    /*Buttons*/
    MessageBundle() {
        // Each new String(...) makes a separate object, so comparing one of these labels with ==
        // against a literal is false; use equals.
        labelOk = new String("OK");
        labelBack = new String("НАЗАД");
        labelCancel = new String("ОТКАЗ");
        labelExit = new String("ИЗХОД");
        labelYes = new String("ДА");
        labelNo = new String("НЕ");
        labelMenu = new String("МЕНЮ");
        labelSelect = new String("ИЗБОР");
        labelSet = new String("НАСТРОЙ");
        labelCapture = new String("СНИМАЙ");
        labelClear = new String("ИЗЧИСТИ");
        labelSave = new String("ЗАПАЗИ");
        labelSend = new String("ИЗПРАТИ");
        labelRestart = new String("РЕСТАРТ");
        labelNext = new String("НАПРЕД");

        /*Main Menu*/
        menuCamera = new String("Камера");
        menuPhotoAlbum = new String("Фотоалбум");
        menuLastView = new String("Послед. показване");
        menuSettings = new String("Настройки");
        titleMainMenu = new String("Главно меню");

        /*Gallery*/
        gallerySend = new String("Изпрати");
        galleryRename = new String("Преименувай");
        galleryDeletePicture = new String("Изтрий снимка");
        galleryDeleteAll = new String("Изтрий всички");

        /*Settings*/
        sizeSmall = new String("Малки");
        sizeNormal = new String("Нормални");
        infoShort = new String("Инфо");
        infoTitle = new String("Информация");
        pictureSizeLabel = new String("Размер на снимките:");
        flickerFrequencyLabel = new String("Честота за светкавицата");
        // The unit stays as "Hz" in Latin letters, unlike the other labels.
        frequency50Hz = new String("50 Hz");
        frequency60Hz = new String("60 Hz");
        lowLightLabel = new String("При слабо осветление");
        lightingNormal = new String("Нормално осветление");
        lightingLow = new String("Слабо осветление");
        setAsWallpaper = new String("Избери за фон");
        setAsScreensaver = new String("Избери за скрийнсейвър");

        /*Errors and alerts*/
        errorNoPictures = new String("\n\n\nВ албума ви няма снимки");
        errorNoFreeMemory = new String("Няма свободна памет");
        errorPictureIncomplete = new String("Снимката не е завършена. Опитайте отново.");
        errorTakingPicture = new String("\n\n\nГрешка при фотографиране.");
        errorMemorySaveAtSize = new String("Недостатъчна памет за запазване на снимката при този размер. Отворете Фотоалбум и изтрийте снимки или Медия или Център за съобщения и изтрийте нещо.");
        errorMemorySave = new String("Недостатъчна памет за запазване на снимката. Отворете Фотоалбум и изтрийте снимки или Медия или Център за съобщения и изтрийте нещо.");
        errorMemorySend = new String("Недостатъчна памет за изпращане на съобщението. Отидете на Фотоалбум и изтрийте снимки или на Медия или Център за съобщения и изтрийте нещо.");
        errorNoCameraConnected = new String("\n\n\nНяма камера. Проверете свързването.");
        errorCameraOff = new String("\n\n\nНяма камера. Включете камерата.");
        memoryWarningTitle = new String("Предупреждение за паметта");
        errorDisplay = new String("Грешка при показване: опитайте отново");
        // Ends with ": " so a detail appended directly after it reads after the colon.
        errorCapturePrefix = new String("Грешка при снимане: ");
        errorInvalidName = new String("\n\n\nНевалидно име на снимка! Изберете друго име.");
        warningOnePictureLeft = new String("ПРЕДУПРЕЖДЕНИЕ ЗА НЕДОСТАТЪЧНА ПАМЕТ: Можете да запазите само още една снимка. Продължаване?");
        warningOnePictureLeftAtSize = new String("ПРЕДУПРЕЖДЕНИЕ ЗА НЕДОСТАТЪЧНА ПАМЕТ: Можете да запазите само още една снимка при този размер. Продължаване?");
        errorBatteryLow = new String("\n\n\nИЗТОЩЕНА БАТЕРИЯ! Затваряне на приложението.");
        errorSaving = new String("\n\nГрешка при запазване на снимка.\n");
        errorFatalPicturesLost = new String("\n\n\nНепоправима грешка! Запазените снимки са загубени.");
        errorPictureTooLarge = new String("Размерът на снимката превишава максималния лимит. Опитайте отново.");
        errorMemoryFullRename = new String("\n\n\nПаметта е пълна! Снимката не може да се преименува.");
        errorSetWallpaper = new String("\n\nГрешка изб. за фон");
        errorSetScreensaver = new String("\n\nГрешка изб. за скрийнсейвър");
        errorStorageSpace = new String("\nНедостатъчно място за съхранение");

        /*Progress Bar*/
        progressHoldStill = new String("Стойте неподвижно...");
        progressPleaseWait = new String("Моля, изчакайте...");
        progressLiveView = new String("Изглед на живо");
        progressSavingPicture = new String("Запазване на снимка...");

        /*Form Delete*/
        deletingAllPictures = new String("\n\n\nИзтрито: всички снимки  Моля, изчакайте...");
        deleteThisPicture = new String("Изтрий снимката");
        // The prefix and suffix surround a picture name: prefix + name + suffix. The suffix holds
        // only the question mark.
        confirmDeletePrefix = new String("\n\n\n Искате ли да изтриете");
        confirmDeleteSuffix = new String("?");
        confirmDeleteAll = new String("\n\n\nИскате ли да изтриете всички снимки?");
        nameLabel = new String("Име:");
        endLabel = new String("Край");

        // The trailing space keeps the word that is appended next apart from "на".
        ofLabel = new String("на ");
        slideshowLabel = new String("слайдшоуто");
        savedInLabel = new String("Запазено в");
        confirmSendPicture = new String("Изпращане на снимката?");
        deletingPicture = new String("\n\nИзтрито: снимкаМоля, \n\nизчакайте...");

        /*Form background*/
        deleteCharactersHint = new String("\nНатиснете \"*\" за изтриване на букви.");
        // The prefix ends with a space and both suffixes start with one, so a name placed between
        // them gets a space on each side, e.g. prefix + "img1" + confirmUseAsWallpaperSuffix.
        confirmUsePrefix = new String("\n\n Използване ");
        confirmUseAsWallpaperSuffix = new String(" като ваш фон?");
        confirmUseAsScreensaverSuffix = new String(" като ваш скрийнсейвър?");
        titleSetWallpaper = new String("Настр.: Фон");
        titleSetScreensaver = new String("Настр.: Скрийнсейвър");


    }
}
