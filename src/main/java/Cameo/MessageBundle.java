/*
 * Supplies the Bulgarian text for the camera application's buttons, menus, gallery actions,
 * settings, error alerts, progress notes and confirmation prompts. The package-private constructor
 * assigns each string to a field that is not declared here, so every field comes from
 * LocalizedStrings or its ancestors, and callers read them through that superclass type. Nothing
 * is computed, so every instance holds the same text once construction ends.
 */
package Cameo;

public class MessageBundle extends LocalizedStrings {

    /*Buttons*/
    MessageBundle() {
        // Each value is built with new String, so each field holds its own String object rather
        // than the shared literal. Comparing one of these fields with == against a literal gives
        // false, so equals is needed.
        okText = new String("OK");
        backText = new String("НАЗАД");
        cancelText = new String("ОТКАЗ");
        exitText = new String("ИЗХОД");
        yesText = new String("ДА");
        noText = new String("НЕ");
        menuText = new String("МЕНЮ");
        selectText = new String("ИЗБОР");
        setupText = new String("НАСТРОЙ");
        captureText = new String("СНИМАЙ");
        ignoreText = new String("ИЗЧИСТИ");
        saveText = new String("ЗАПАЗИ");
        sendText = new String("ИЗПРАТИ");
        restartText = new String("РЕСТАРТ");
        nextText = new String("НАПРЕД");

        /*Main Menu*/
        cameraTitle = new String("Камера");
        albumTitle = new String("Фотоалбум");
        slideshowTitle = new String("Послед. показване");
        settingsTitle = new String("Настройки");
        mainMenuTitle = new String("Главно меню");

        /*Gallery*/
        sendLabel = new String("Изпрати");
        renameLabel = new String("Преименувай");
        deletePhotoLabel = new String("Изтрий снимка");
        deleteAllLabel = new String("Изтрий всички");

        /*Settings*/
        smallLabel = new String("Малки");
        normalLabel = new String("Нормални");
        infoLabel = new String("Инфо");
        aboutLabel = new String("Информация");
        photoSizeLabel = new String("Размер на снимките:");
        lightFreqLabel = new String("Честота за светкавицата");
        // The frequency values keep the Latin unit symbol Hz instead of a Cyrillic spelling.
        freq50Label = new String("50 Hz");
        freq60Label = new String("60 Hz");
        lowLightSettingLabel = new String("При слабо осветление");
        normalLightLabel = new String("Нормално осветление");
        lowLightLabel = new String("Слабо осветление");
        wallpaperLabel = new String("Избери за фон");
        screenSaverLabel = new String("Избери за скрийнсейвър");

        /*Errors and alerts*/
        noPhotosMsg = new String("\n\n\nВ албума ви няма снимки");
        noMemoryMsg = new String("Няма свободна памет");
        photoIncompleteMsg = new String("Снимката не е завършена. Опитайте отново.");
        photoErrorMsg = new String("\n\n\nГрешка при фотографиране.");
        lowMemorySizeMsg = new String("Недостатъчна памет за запазване на снимката при този размер. Отворете Фотоалбум и изтрийте снимки или Медия или Център за съобщения и изтрийте нещо.");
        lowMemoryMsg = new String("Недостатъчна памет за запазване на снимката. Отворете Фотоалбум и изтрийте снимки или Медия или Център за съобщения и изтрийте нещо.");
        lowMemorySendMsg = new String("Недостатъчна памет за изпращане на съобщението. Отидете на Фотоалбум и изтрийте снимки или на Медия или Център за съобщения и изтрийте нещо.");
        cameraNotFoundMsg = new String("\n\n\nНяма камера. Проверете свързването.");
        cameraConnectMsg = new String("\n\n\nНяма камера. Включете камерата.");
        memoryWarningTitle = new String("Предупреждение за паметта");
        renderErrorMsg = new String("Грешка при показване: опитайте отново");
        // Ends with a colon and a space, so detail text appended after it reads as a separate
        // phrase.
        captureErrorLabel = new String("Грешка при снимане: ");
        invalidNameMsg = new String("\n\n\nНевалидно име на снимка! Изберете друго име.");
        lowMemoryWarning = new String("ПРЕДУПРЕЖДЕНИЕ ЗА НЕДОСТАТЪЧНА ПАМЕТ: Можете да запазите само още една снимка. Продължаване?");
        lowMemorySizeWarning = new String("ПРЕДУПРЕЖДЕНИЕ ЗА НЕДОСТАТЪЧНА ПАМЕТ: Можете да запазите само още една снимка при този размер. Продължаване?");
        batteryLowMsg = new String("\n\n\nИЗТОЩЕНА БАТЕРИЯ! Затваряне на приложението.");
        savingMsg = new String("\n\nГрешка при запазване на снимка.\n");
        unrecoverableMsg = new String("\n\n\nНепоправима грешка! Запазените снимки са загубени.");
        photoTooLargeMsg = new String("Размерът на снимката превишава максималния лимит. Опитайте отново.");
        memoryFullMsg = new String("\n\n\nПаметта е пълна! Снимката не може да се преименува.");
        wallpaperFailedLabel = new String("\n\nГрешка изб. за фон");
        screenSaverFailedLabel = new String("\n\nГрешка изб. за скрийнсейвър");
        noFreeSpaceMsg = new String("\nНедостатъчно място за съхранение");

        /*Progress Bar*/
        holdStillMsg = new String("Стойте неподвижно...");
        pleaseWaitMsg = new String("Моля, изчакайте...");
        liveViewLabel = new String("Изглед на живо");
        savingLabel = new String("Запазване на снимка...");

        /*Form Delete*/
        deletedAllMsg = new String("\n\n\nИзтрито: всички снимки  Моля, изчакайте...");
        deletePhotoTitle = new String("Изтрий снимката");
        // Ends with no space and no question mark, and the question mark sits in
        // deleteConfirmSuffix. Splitting the question into two fields lets other text be placed
        // between its pieces.
        deleteLeadText = new String("\n\n\n Искате ли да изтриете");
        deleteConfirmSuffix = new String("?");
        deleteAllConfirmMsg = new String("\n\n\nИскате ли да изтриете всички снимки?");
        nameLabel = new String("Име:");
        // Read in order, slideshowPrefix, slideshowSuffix and endLabel form the Bulgarian phrase
        // for the end of the slideshow, split across three fields.
        slideshowPrefix = new String("Край");

        slideshowSuffix = new String("на ");
        endLabel = new String("слайдшоуто");
        savedLabel = new String("Запазено в");
        sendPhotoPrompt = new String("Изпращане на снимката?");
        deletedPhotoMsg = new String("\n\nИзтрито: снимкаМоля, \n\nизчакайте...");

        /*Form background*/
        starKeyHint = new String("\nНатиснете \"*\" за изтриване на букви.");
        // useLabel ends with a space and both following questions begin with one, so text joined
        // between them, such as a photo name, does not run into the surrounding words.
        useLabel = new String("\n\n Използване ");
        wallpaperQuestion = new String(" като ваш фон?");
        screenSaverQuestion = new String(" като ваш скрийнсейвър?");
        setWallpaperLabel = new String("Настр.: Фон");
        setScreenSaverLabel = new String("Настр.: Скрийнсейвър");


    }
}
